/*
 * Static helpers on float arrays used as points and vectors: distances, element-wise assign, add
 * and subtract into the first argument, cross and dot products, length, angle and normalisation,
 * plus a rotation matrix built from an angle and an axis that quatCross then applies to a vector.
 */
package maths;

public class Geometry {


    public static float distance(float[] p1, float[] p2) {
        return (float) Math.sqrt((p2[0] - p1[0]) * (p2[0] - p1[0]) + (p2[1] - p1[1]) * (p2[1] - p1[1]) + (p2[2] - p1[2]) * (p2[2] - p1[2]));
    }

    public static float distance2d(float[] p1, float[] p2) {
        return (float) Math.sqrt((p2[0] - p1[0]) * (p2[0] - p1[0]) + (p2[1] - p1[1]) * (p2[1] - p1[1]));
    }

    /**
     * The loop runs over dest.length, so operand needs at least as many elements; add and sub
     * follow the same rule.
     */
    public static void asign(float[] dest, float[] operand) {
        for (int i = 0; i < dest.length; ++i) {
            dest[i] = operand[i];
        }
    }

    public static void add(float[] dest, float[] operand) {
        for (int i = 0; i < dest.length; ++i) {
            dest[i] += operand[i];
        }
    }

    public static void sub(float[] dest, float[] operand) {
        for (int i = 0; i < dest.length; ++i) {
            dest[i] -= operand[i];
        }
    }

    /**
     * Calculate Cross product of axisA * axisB
     *
     * @param dest  the target to accept the cross result, also representing a coordinate system with 3 axis.
     */
    public static void cross(float[] dest, float[] axisA, float[] axisB) {
        // Indices wrap modulo the length; with three elements, (1,0,0) × (0,1,0) gives dest[2] =
        // 1·1 − 0·0 = 1 and zeros elsewhere, that is (0,0,1).
        int l = dest.length;
        for (int i = 0; i < l; ++i) {
            dest[i] = axisA[(i + 1) % l] * axisB[(i + 2) % l] - axisA[(i + 2) % l] * axisB[(i + 1) % l];
        }
    }

    /**
     * calculate Dots Product of two vectors.
     */
    public static float dot(float[] vectA, float[] vectB) {
        float ret = 0;
        for (int i = 0; i < vectA.length; ++i) {
            ret += vectA[i] * vectB[i];
        }
        return ret;
    }

    public static float length(float[] vect) {
        float ret = 0;
        for (int i = 0; i < vect.length; ++i) {
            ret += vect[i] * vect[i];
        }
        return (float) Math.sqrt(ret);
    }

    /**
     * calculate the angle between two vectors, in radian.
     */
    public static double angle(float[] vectA, float[] vectB) {
        // The cosine of the angle is dot / |A| / |B|; a zero-length vector makes the result NaN.
        return Math.acos((double) dot(vectA, vectB) / length(vectA) / length(vectB));
    }

    /**
     * Build a rotation matrix from a quaternion of the given angle around the axis.
     *
     * @param angle is in radian
     */
    public static float[][] quatMatrix(double angle, float[] axis) {
        // The angle is halved because the quaternion uses the cos and sin of half the angle, and
        // the result is a rotation only for a unit-length axis. For example, angle π about (0,0,1)
        // gives w≈0 and z=1, so the diagonal is −1, −1, 1.
        angle /= 2;
        float[][] matrix = new float[3][3];
        float w = (float) Math.cos(angle);
        float sinAng = (float) Math.sin(angle);
        float x = axis[0] * sinAng;
        float y = axis[1] * sinAng;
        float z = axis[2] * sinAng;
        float xx = x * x;
        float yy = y * y;
        float zz = z * z;
        float xy = x * y;
        float xz = x * z;
        float yz = y * z;
        float xw = x * w;
        float yw = y * w;
        float zw = z * w;
        matrix[0][0] = 1 - 2 * (yy + zz);
        matrix[0][1] = 2 * (xy + zw);
        matrix[0][2] = 2 * (xz - yw);
        matrix[1][0] = 2 * (xy - zw);
        matrix[1][1] = 1 - 2 * (xx + zz);
        matrix[1][2] = 2 * (yz + xw);
        matrix[2][0] = 2 * (xz + yw);
        matrix[2][1] = 2 * (yz - xw);
        matrix[2][2] = 1 - 2 * (xx + yy);
        return matrix;
    }

    public static void quatCross(float[] destVect, float[] srcVect, float[][] matrix) {
        for (int i = 0; i < 3; ++i) {
            // Each entry is zeroed before it accumulates, so destVect must be a separate array
            // from srcVect, or later rows would read inputs that were already overwritten.
            destVect[i] = 0;
            for (int j = 0; j < 3; ++j) {
                destVect[i] += matrix[i][j] * srcVect[j];
            }
        }
    }

    public static void normal(float[] vect) {
        // A zero vector has length 0, so every element becomes NaN.
        float mag = length(vect);
        for (int i = 0; i < vect.length; ++i) {
            vect[i] /= mag;
        }
    }
}
