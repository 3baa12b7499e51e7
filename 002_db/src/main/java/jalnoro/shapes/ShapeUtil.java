/*
 * Builds a sphere of the given radius as an icosahedron: 12 vertices on the sphere and 20
 * triangular faces. It can come as a wireframe of Lines, the same with coordinate labels, or
 * filled Triangles. Each method makes new Pointers per shape, so equal vertices are separate
 * objects until Canvas.setPointList merges them by coordinates. center must have at least three
 * elements.
 */
package jalnoro.shapes;

import jalnoro.DefaultShape;
import jalnoro.Pointer;

import java.awt.Color;
import java.util.ArrayList;

public class ShapeUtil {

    public static ArrayList<DefaultShape> drawSphere(float[] center, float radius, Color color) {

        ArrayList<DefaultShape> lineList = new ArrayList<>();
        // t1 is the golden ratio, about 1.618, and t2 its reciprocal, about 0.618.
        float sq5 = (float) Math.sqrt(5), t1 = (sq5 + 1) / 2, t2 = (sq5 - 1) / 2;
        int Nvt = 12;
        float[][] vtArr = new float[Nvt][3];
        // Vertex 0 is the pole at (0, radius, 0).
        vtArr[0][0] = 0.0f;
        vtArr[0][1] = radius;
        vtArr[0][2] = 0.0f;

        // Vertices 1 to 5 form a ring at height radius/√5, each at distance radius from the
        // centre. For vertex 2, squared parts over radius² are t1/√5 ≈ 0.724, 0.2 and t2²/5 ≈
        // 0.076, which sum to 1.
        vtArr[1][0] = 0.0f;
        vtArr[1][1] = radius / sq5;
        vtArr[1][2] = radius * 2.0f / sq5;

        vtArr[2][0] = radius * (float) Math.sqrt(t1 / sq5);
        vtArr[2][1] = radius / sq5;
        vtArr[2][2] = radius * t2 / sq5;

        vtArr[3][0] = radius * (float) Math.sqrt(t2 / sq5);
        vtArr[3][1] = radius / sq5;
        vtArr[3][2] = -radius * t1 / sq5;

        vtArr[4][0] = -radius * (float) Math.sqrt(t2 / sq5);
        vtArr[4][1] = radius / sq5;
        vtArr[4][2] = -radius * t1 / sq5;

        vtArr[5][0] = -radius * (float) Math.sqrt(t1 / sq5);
        vtArr[5][1] = radius / sq5;
        vtArr[5][2] = radius * t2 / sq5;

        // Vertices 6 to 11 are 0 to 5 reflected through the centre: 6 is the opposite pole, and
        // vertex 7 is opposite vertex 1.
        for (int i = 0; i < Nvt / 2; i++) {
            vtArr[Nvt / 2 + i][0] = -vtArr[i][0];
            vtArr[Nvt / 2 + i][1] = -vtArr[i][1];
            vtArr[Nvt / 2 + i][2] = -vtArr[i][2];
        }

        // Vertex index triples for the 20 faces: five round the top pole, two bands of five, then
        // five round the bottom pole.
        int[][] ord = {
            {0, 1, 2}, {0, 2, 3}, {0, 3, 4}, {0, 4, 5}, {0, 5, 1},
            {1, 10, 2}, {2, 11, 3}, {3, 7, 4}, {4, 8, 5}, {5, 9, 1},
            {6, 8, 7}, {6, 9, 8}, {6, 10, 9}, {6, 11, 10}, {6, 7, 11},
            {7, 8, 4}, {8, 9, 5}, {9, 10, 1}, {10, 11, 2}, {11, 7, 3}};

        for (int i = 0; i < ord.length; i++) {

            // Each face adds three Lines: a–b, c–b and c–a. Every edge belongs to two faces, so 60
            // Lines come out for 30 edges.
            Pointer p1 = new Pointer(vtArr[ord[i][0]][0] + center[0], vtArr[ord[i][0]][1] + center[1], vtArr[ord[i][0]][2] + center[2]);
            Pointer p2 = new Pointer(vtArr[ord[i][1]][0] + center[0], vtArr[ord[i][1]][1] + center[1], vtArr[ord[i][1]][2] + center[2]);
            lineList.add(new Line(p1, p2, color));

            // p2 still holds vertex b here, so the first two Lines of a face share that Pointer
            // object.
            p1 = new Pointer(vtArr[ord[i][2]][0] + center[0], vtArr[ord[i][2]][1] + center[1], vtArr[ord[i][2]][2] + center[2]);
            lineList.add(new Line(p1, p2, color));

            p2 = new Pointer(vtArr[ord[i][0]][0] + center[0], vtArr[ord[i][0]][1] + center[1], vtArr[ord[i][0]][2] + center[2]);
            lineList.add(new Line(p1, p2, color));
        }
        return lineList;
    }

    /**
     * Adds a CoorLabel for both ends of every Line: 120 labels, so each vertex is labelled several
     * times in the same place, all in the sphere's colour.
     */
    public static ArrayList<DefaultShape> drawSphereWithLable(float[] center, float radius, Color color) {
        ArrayList<DefaultShape> lineList = drawSphere(center, radius, color);
        ArrayList<DefaultShape> labelList = new ArrayList<>();
        for (DefaultShape s : lineList) {
            labelList.add(new CoorLabel(s.getPointList()[0], s.color));
            labelList.add(new CoorLabel(s.getPointList()[1], s.color));
        }
        lineList.addAll(labelList);
        return lineList;
    }

    public static ArrayList<DefaultShape> drawFaceSphere(float[] center, float radius, Color color) {

        ArrayList<DefaultShape> faceList = new ArrayList<>();
        float sq5 = (float) Math.sqrt(5), t1 = (sq5 + 1) / 2, t2 = (sq5 - 1) / 2;
        int Nvt = 12;
        float[][] vtArr = new float[Nvt][3];
        vtArr[0][0] = 0.0f;
        vtArr[0][1] = radius;
        vtArr[0][2] = 0.0f;

        vtArr[1][0] = 0.0f;
        vtArr[1][1] = radius / sq5;
        vtArr[1][2] = radius * 2.0f / sq5;

        vtArr[2][0] = radius * (float) Math.sqrt(t1 / sq5);
        vtArr[2][1] = radius / sq5;
        vtArr[2][2] = radius * t2 / sq5;

        vtArr[3][0] = radius * (float) Math.sqrt(t2 / sq5);
        vtArr[3][1] = radius / sq5;
        vtArr[3][2] = -radius * t1 / sq5;

        vtArr[4][0] = -radius * (float) Math.sqrt(t2 / sq5);
        vtArr[4][1] = radius / sq5;
        vtArr[4][2] = -radius * t1 / sq5;

        vtArr[5][0] = -radius * (float) Math.sqrt(t1 / sq5);
        vtArr[5][1] = radius / sq5;
        vtArr[5][2] = radius * t2 / sq5;

        for (int i = 0; i < Nvt / 2; i++) {
            vtArr[Nvt / 2 + i][0] = -vtArr[i][0];
            vtArr[Nvt / 2 + i][1] = -vtArr[i][1];
            vtArr[Nvt / 2 + i][2] = -vtArr[i][2];
        }

        int[][] ord = {
            {0, 1, 2}, {0, 2, 3}, {0, 3, 4}, {0, 4, 5}, {0, 5, 1},
            {1, 10, 2}, {2, 11, 3}, {3, 7, 4}, {4, 8, 5}, {5, 9, 1},
            {6, 8, 7}, {6, 9, 8}, {6, 10, 9}, {6, 11, 10}, {6, 7, 11},
            {7, 8, 4}, {8, 9, 5}, {9, 10, 1}, {10, 11, 2}, {11, 7, 3}};

        for (int i = 0; i < ord.length; i++) {

            Pointer p1 = new Pointer(vtArr[ord[i][0]][0] + center[0], vtArr[ord[i][0]][1] + center[1], vtArr[ord[i][0]][2] + center[2]);
            Pointer p2 = new Pointer(vtArr[ord[i][1]][0] + center[0], vtArr[ord[i][1]][1] + center[1], vtArr[ord[i][1]][2] + center[2]);
            Pointer p3 = new Pointer(vtArr[ord[i][2]][0] + center[0], vtArr[ord[i][2]][1] + center[1], vtArr[ord[i][2]][2] + center[2]);
            // The vertex order from ord sets the triangle's winding, which Triangle uses to decide
            // whether a face is drawn.
            faceList.add(new Triangle(p1, p2, p3, color));

        }
        return faceList;
    }
}
