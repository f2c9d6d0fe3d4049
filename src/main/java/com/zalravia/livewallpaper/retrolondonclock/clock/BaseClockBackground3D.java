/*
 * Builds a flat rectangular mesh split into a grid of quads and hands its vertex, normal,
 * texture-coordinate, color and index arrays to setData. Each constructor sets the size, start
 * corner, segment counts, up axis and buffer options, then calls init once. The Camera variant
 * instead sizes a square to the visible extent at a given depth. The up axis chooses which
 * coordinate stays 0 and which way the normal points, while the other two axes carry the grid.
 */
package com.zalravia.livewallpaper.retrolondonclock.clock;

import com.zalravia.papaya3D.BaseObject3D;
import com.zalravia.papaya3D.Camera;
import com.zalravia.papaya3D.math.MathUtil;
import com.zalravia.papaya3D.math.Vector3;

public class BaseClockBackground3D extends BaseObject3D {

    private Vector3.Axis mUpAxis;
    private boolean mCreateTextureCoords;
    private boolean mCreateVertexColorBuffer;
    /**
     * mLeft and mTop are the start values of the two in-plane axes, and the grid grows by +mWidth
     * and +mHeight from them; the default -0.5 therefore centres a 1x1 plane on the origin.
     */
    protected float mWidth;
    protected float mHeight;
    protected float mLeft;
    protected float mTop;
    protected int mSegmentsW;
    protected int mSegmentsH;
    protected int mNumTextureTiles;

    public BaseClockBackground3D() {
        this(1, 1, -0.5f, -0.5f, 1, 1, Vector3.Axis.Z, true, false, 1);
    }

    public BaseClockBackground3D(Vector3.Axis upAxis) {
        this(1, 1, -0.5f, -0.5f, 1, 1, upAxis, true, false, 1);
    }

    public BaseClockBackground3D(float pWidth, float pHeight, float left, float top, int wSegments, int hSegments) {
        this(pWidth, pHeight, left, top, wSegments, hSegments, Vector3.Axis.Z, true, false, 1);
    }

    public BaseClockBackground3D(float pWidth, float pHeight, float left, float top, int wSegments, int hSegments, int numTextureTiles) {
        this(pWidth, pHeight, left, top, wSegments, hSegments, Vector3.Axis.Z, true, false, numTextureTiles);
    }

    public BaseClockBackground3D(float pWidth, float pHeight, float left, float top, int wSegments, int hSegments, Vector3.Axis
            upAxis) {
        this(pWidth, pHeight, left, top, wSegments, hSegments, upAxis, true, false, 1);
    }

    public BaseClockBackground3D(float pWidth, float pHeight, float left, float top, int wSegments, int hSegments, Vector3.Axis
            upAxis, boolean createTextureCoords, boolean createVertexColorBuffer) {
        this(pWidth, pHeight, left, top, wSegments, hSegments, upAxis, createTextureCoords, createVertexColorBuffer, 1);
    }

    /**
     * This constructor does not chain to the field constructor, so it sets every field itself
     * before calling init.
     */
    public BaseClockBackground3D(Camera aCamera, float pZ) {
        //get width and height at Z for prepared frustum (camera.projection()) and create floor aligned with screen and
        // with the size of the screen
        float distance = aCamera.getPosition().z - pZ;
        float vFOVinDegres = aCamera.getFieldOfView();
        float vFOV = vFOVinDegres / 360 * (float) Math.PI;
        mWidth = 2 * distance * MathUtil.tan(vFOV);
        // The plane is square, with height equal to width whatever the screen aspect.
        mHeight = mWidth;
        mLeft = -mWidth / 2f;
        // Rows grow upward from mTop, so -mHeight/2 centres the square on the origin.
        mTop = -mHeight / 2f;
        mSegmentsW = 1;
        mSegmentsH = 1;
        mUpAxis = Vector3.Axis.Z;
        mCreateTextureCoords = true;
        mCreateVertexColorBuffer = false;
        mNumTextureTiles = 1;
        init();
    }

    public BaseClockBackground3D(float pWidth, float pHeight, float left, float top, int wSegments, int hSegments,
                                 Vector3.Axis upAxis, boolean createTextureCoords, boolean createVertexColorBuffer, int numTextureTiles) {
        mWidth = pWidth;
        mHeight = pHeight;
        mLeft = left;
        mTop = top;
        mSegmentsW = wSegments;
        mSegmentsH = hSegments;
        mUpAxis = upAxis;
        mCreateTextureCoords = createTextureCoords;
        mCreateVertexColorBuffer = createVertexColorBuffer;
        mNumTextureTiles = numTextureTiles;
        init();
    }

    /**
     * Builds the vertex, texture coordinate, normal, color and index buffers of the plane.
     */
    private void init() {
        // A grid of W by H quads has (W+1)(H+1) vertices and 6WH indices, e.g. 2 by 3 segments
        // give 12 vertices and 36 indices.
        int numVertices = (mSegmentsW + 1) * (mSegmentsH + 1);
        float[] vertices = new float[3 * numVertices];
        float[] textureCoordinates = null;
        if (mCreateTextureCoords)
            textureCoordinates = new float[2 * numVertices];
        float[] normals = new float[3 * numVertices];
        float[] colors = null;
        if (mCreateVertexColorBuffer)
            colors = new float[4 * numVertices];
        int[] indices = new int[mSegmentsW * mSegmentsH * 6];//6 = 2 * 3 (2triangles per square[segmentW*segmentH])
        int i, j;

        int indVertex = 0;
        int indTexture = 0;

        //fill array
        for (i = 0; i <= mSegmentsW; ++i) { // [0 ; segmentsW]
            // Vertices are stored column by column, with i over the width outer and j inner.
            // Vertex (i, j) therefore lands at index i*(H+1)+j, which the face loop relies on.
            for (j = 0; j <= mSegmentsH; ++j) { // [0 ; segmentsH]

                // e.g. for the default plane, i = 0 and i = 1 give -0.5 and 0.5.
                float vVertexFirst = mLeft + (float) i / mSegmentsW * mWidth;
                float vVertexSecond = mTop + (float) j / mSegmentsH * mHeight;

                if (mUpAxis == Vector3.Axis.X) {
                    vertices[indVertex] = 0; //X
                    vertices[indVertex + 1] = vVertexFirst; //Y
                    vertices[indVertex + 2] = vVertexSecond; //Z
                } else if (mUpAxis == Vector3.Axis.Y) {
                    vertices[indVertex] = vVertexFirst; //X
                    vertices[indVertex + 1] = 0; //Y
                    vertices[indVertex + 2] = vVertexSecond; //Z
                } else if (mUpAxis == Vector3.Axis.Z) {
                    vertices[indVertex] = vVertexFirst; //X
                    vertices[indVertex + 1] = vVertexSecond; //Y
                    vertices[indVertex + 2] = 0; //Z
                }
                if (mCreateTextureCoords) {
                    // U runs from 0 to mNumTextureTiles across the width.
                    textureCoordinates[indTexture++] = (float) i / mSegmentsW * mNumTextureTiles;
                    // V is flipped for the X and Z up axes, so row j = 0 gets V =
                    // mNumTextureTiles; for the Y axis V follows j directly.
                    textureCoordinates[indTexture++] = mNumTextureTiles * (mUpAxis == Vector3.Axis.Y ? (float) j /
                            mSegmentsH : 1 - (float) j / mSegmentsH);
                }

                // since the vector containing only one non-null value (indice indUp set to 1), the normalisation is
                // not necessary
                normals[indVertex] = mUpAxis == Vector3.Axis.X ? 1 : 0;
                normals[indVertex + 1] = mUpAxis == Vector3.Axis.Y ? 1 : 0;
                normals[indVertex + 2] = mUpAxis == Vector3.Axis.Z ? 1 : 0;

                // The vertex and normal index advances by three per vertex, while indTexture
                // advances separately by two.
                indVertex += 3;
            }
        }

        // Generate the face list. The vertices over in the X direction
        int nr = mSegmentsH + 1;
        // nr is the number of vertices in one column, which is the index stride from column i to
        // column i+1.
        int indIndices = 0;
        for (i = 0; i < mSegmentsW; ++i) {
            // no need to substract 1 to mSegmentsW as indices starts from 0
            for (j = 0; j < mSegmentsH; ++j) {
                // no need to substract 1 to mSegmentsH as indices starts from 0
                // neighbour vertices
                int ul = i * nr + j;                   // upper left
                // With one segment each way, nr is 2, so ul=0, ll=1, ur=2 and lr=3, and the faces
                // are (0,2,3) and (0,3,1).
                int ll = ul + 1;                    // lower left
                int ur = (i + 1) * nr + j;       // upper right
                int lr = ur + 1;                 // lower right
                // output two triangles to make a square (i.e: 2 triangles form a square)
                indices[indIndices++] = ul;
                // Both triangles share ul and lr and have the same winding, so the quad is split
                // along that diagonal.
                indices[indIndices++] = ur;
                indices[indIndices++] = lr;
                indices[indIndices++] = ul;
                indices[indIndices++] = lr;
                indices[indIndices++] = ll;
            }
        }

        //Create colors
        if (mCreateVertexColorBuffer) {
            // Every vertex gets opaque white (1,1,1,1), four floats each.
            int i4 = numVertices * 4;
            for (i = 0; i < i4; i += 4) {
                //R,G,B,A
                colors[i] = 1;
                colors[i + 1] = 1;
                colors[i + 2] = 1;
                colors[i + 3] = 1;
            }
        }

        // textureCoordinates and colors are passed as null when their option is off.
        setData(vertices, normals, textureCoordinates, colors, indices);
    }
}
