package maths;

public class Obmevio {

    public final static int resolution = 16;

    /**
     * Keeps the start point and scales the end's offset, so (0,0,0) to (1,2,0) with times 3 ends
     * at (3,6,0), and the input is unchanged.
     */
    public static float[][] extendLine(float[][] line, float times) {
        float[][] res = new float[2][3];
        res[0][0] = line[0][0];
        res[0][1] = line[0][1];
        res[0][2] = line[0][2];
        res[1][0] = (line[1][0] - line[0][0]) * times + line[0][0];
        res[1][1] = (line[1][1] - line[0][1]) * times + line[0][1];
        res[1][2] = (line[1][2] - line[0][2]) * times + line[0][2];
        return res;
    }

    /**
     * @param center [x,y,z] the circle's center of draw.
     * @param radius the circle's radius of draw.
     * @param spheres array with multi spheres, spheres[i] is with structure as [centerX, centerY, centerZ, radius]
     * @return float[16][3] array
     */
    public static float[][] drawSurface(float[] center, float radius, float[][] spheres) {
        float[][] res = new float[resolution][3];  //draw 16 points on surface of spheres.
        // resolution / 2 is integer 8, so points lie π/8 apart around the circle in the XY plane,
        // and center[2] is unused.
        double piece = Math.PI / (resolution / 2);
        for (int i = 0; i < resolution; ++i) {
            res[i][0] = center[0] + (float) Math.cos(piece * i) * radius;  //set X.
            res[i][1] = center[1] + (float) Math.sin(piece * i) * radius;  //set Y
            float z = Float.NEGATIVE_INFINITY;
            for (int j = 0; j < spheres.length; ++j) {  //for every sphere
                float xx0 = res[i][0] - spheres[j][0];
                float yy0 = res[i][1] - spheres[j][1];
                // This is the upper surface of sphere j: center z plus sqrt(r² − dx² − dy²), so r
                // 5 at dx 3, dy 0 gives 4.
                float square = spheres[j][3] * spheres[j][3] - xx0 * xx0 - yy0 * yy0;
                if (square < 0) {  //no Z coordinate.
                    continue;
                }
                z = Math.max(z, spheres[j][2] + (float) Math.sqrt(square)); //set Z
            }
            // Points under no sphere keep z 0 from array initialisation, and otherwise the highest
            // surface wins.
            if (z != Float.NEGATIVE_INFINITY) {
                res[i][2] = z;
            }
        }
        return res;
    }

}
