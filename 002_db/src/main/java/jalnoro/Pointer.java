/*
 * Model point in 3D with a projected screen position sx, sy. The projection is x and y times a
 * depth factor. sx/sy start as x/y with scale 0. setCoord does not refresh them, so setScale must
 * follow it.
 */
package jalnoro;

public class Pointer {

    public float x, y, z, sx, sy, scale;

    public Pointer(float pX, float pY, float pZ) {
        x = pX;
        y = pY;
        z = pZ;
        sx = x;
        sy = y;
    }

    public float[] getCoord() {
        return new float[]{x, y, z};
    }

    public void setCoord(float[] coord) {
        x = coord[0];
        y = coord[1];
        z = coord[2];
    }

    public void setScale(float viewPos, float basePos) {
        // Example: z = 100, viewPos = basePos = 4000 gives scale 1.025, so x = 200 projects to sx
        // = 205.
        scale = (z + viewPos) / basePos;
        sx = x * scale;
        sy = y * scale;
    }

    @Override
    public String toString() {
        // Canvas uses this text as the key that merges equal points.
        return x + "," + y + "," + z;
    }

}
