package com.zalravia.papaya3D.graphics;

/**
 * Warning, translation are stored in vec.x=R, vec.y=G and vec.z=B and vec.w=Aplha<br/>
 * Typical use of is shader:
 * <pre>
 * 		mat4	getShaderMat4()
 * 		vec4	getShaderVec4()
 *
 *		sampler2D 	sceneImage;
 *		uniform mat4 matColor;
 *		uniform vec4 vecColor;
 * 		
 * 		gl_FragColor = (matColor * texture2D( sceneImage, flatEncodedCoord.xy)) + vecColor;
 * </pre>
 * <p>
 * 5x5 pixel color matrix:<br/>
 * {@code
 * r	=	    r	    g	    b	    a	    1
 * g	=	    r	    g	    b	    a	    1
 * b	=	    r	    g	    b	    a	    1
 * a	=	    r	    g	    b	    a	    1
 * 1	=	    0	    0	    0	    0	    1
 * }
 * 
*/
public class MatrixColor5x5 {
	
	/*
	 *	float matrix[20] = {
	 *		1.0,  0.0,  0.0,  0.0, // R 
	 *		0.0,  1.0,  0.0,  0.0, // G 
	 *		0.0,  0.0,  1.0,  0.0, // B
	 *		0.0,  0.0,  0.0,  1.0, // A
	 *	};	
	 *
	 *Translations are inserted between 4th and 5th column as followed:
    float matrix[25] = {
		RED_SOURCE, 0, 0, 0, RED_TARGET,
		0, GRN_SOURCE, 0, 0, GRN_TARGET,
		0, 0, BLU_SOURCE, 0, BLU_TARGET,
		0, 0, 0, ALP_SOURCE, ALP_TARGET,
		0, 0, 0, 0, 1,
	};
	*
	*/
	protected int matrixtype = 0;//custom by default;
	/**
	 * Row-major 5x5 store; index row*5+col, so m[4], m[9], m[14], m[19] hold the R, G, B, A
	 * translations.
	 */
	protected float[] m = new float[25];
	/**
	 * Scratch buffer for multiply, so the product is not written over this.m while it is still
	 * being read.
	 */
	protected float[] mTmp = new float[25];
	/**
	 * Column-major transpose of the upper-left 4x4 block; only the update methods refresh it, so
	 * every writer of m must call them afterwards.
	 */
	protected float[] mat4OpenGL = new float[16];
	protected float[] vec4OpenGL = new float[4];
	
	/** 
	 * Constructor with values from mat copied
	 */
	public MatrixColor5x5(final MatrixColor5x5 mat)
	{
		// Runs the field initialisers first so m and the shader arrays exist before the copy.
		this();
		// Copies the 25 values instead of sharing mat's array, so later edits to either matrix
		// stay separate.
		System.arraycopy(mat.m, 0, this.m, 0, 25);
		updateShaderMat4();
		updateShaderVec4();
	}
	
	/** 
	 * Constructor with values
	 * <code>
	 * {
		RED_SOURCE, RED_2_GREEN, RED_2_BLUE, RED_2_ALPHA, RED_TARGET,
		GRN_2_RED, GRN_SOURCE, GRN_2_BLUE, GRN_2_ALPHA, GRN_TARGET,
		BLU_2_RED, BLU_2_GREEN, BLU_SOURCE, BLU_2_ALPHA, BLU_TARGET,
		ALP_2_RED, ALP_2_GREEN, ALP_2_BLUE, ALP_SOURCE, ALP_TARGET,
		0, 0, 0, 0, 1,
	}
	</code>
	 */
	public MatrixColor5x5(float m00, float m01, float m02, float m03, float m04, 
						  float m10, float m11, float m12, float m13, float m14, 
						  float m20, float m21, float m22, float m23, float m24, 
						  float m30, float m31, float m32, float m33, float m34, 
						  float m40, float m41, float m42, float m43, float m44)
	{
		this();
		setAll(m00,  m01,  m02,  m03,  m04, 
			 m10,  m11,  m12,  m13,  m14, 
			 m20,  m21,  m22,  m23,  m24, 
			 m30,  m31,  m32,  m33,  m34, 
			 m40,  m41,  m42,  m43,  m44);
	}
	
	/**
	 * Leaves m all zero and matrixtype at 0; the shader arrays are also all zero until an update
	 * runs.
	 */
	public MatrixColor5x5() {
		super();
	}
	
	/** 
	 * Sets all values<br/>
	 *<code>
	 * {
		RED_SOURCE, RED_2_GREEN, RED_2_BLUE, RED_2_ALPHA, RED_TARGET,
		GRN_2_RED, GRN_SOURCE, GRN_2_BLUE, GRN_2_ALPHA, GRN_TARGET,
		BLU_2_RED, BLU_2_GREEN, BLU_SOURCE, BLU_2_ALPHA, BLU_TARGET,
		ALP_2_RED, ALP_2_GREEN, ALP_2_BLUE, ALP_SOURCE, ALP_TARGET,
		0, 0, 0, 0, 1,
	}
	</code>
	 * 
	 * @param float m00, float m01, float m02, float m03, float m04, 
						  float m10, float m11, float m12, float m13, float m14, 
						  float m20, float m21, float m22, float m23, float m24, 
						  float m30, float m31, float m32, float m33, float m34, 
						  float m40, float m41, float m42, float m43, float m44
	 * 
	 * @return void
	 */
	public void setAll(float m00, float m01, float m02, float m03, float m04, 
			float m10, float m11, float m12, float m13, float m14, 
			float m20, float m21, float m22, float m23, float m24, 
			float m30, float m31, float m32, float m33, float m34, 
			float m40, float m41, float m42, float m43, float m44)
	{
		//fill with new values;
		this.m[ 0] = m00;
		this.m[ 1] = m01;
		this.m[ 2] = m02;
		this.m[ 3] = m03;
		this.m[ 4] = m04;		
		this.m[ 5] = m10;
		this.m[ 6] = m11;
		this.m[ 7] = m12;
		this.m[ 8] = m13;
		this.m[ 9] = m14;
		this.m[10] = m20;
		this.m[11] = m21;
		this.m[12] = m22;
		this.m[13] = m23;
		this.m[14] = m24;
		this.m[15] = m30;
		this.m[16] = m31;
		this.m[17] = m32;
		this.m[18] = m33;
		this.m[19] = m34;		
		this.m[20] = m40;
		this.m[21] = m41;
		this.m[22] = m42;
		this.m[23] = m43;
		this.m[24] = m44;
		
		updateShaderMat4();
		updateShaderVec4();
	}
	
	
	/** 
	 * Sets all values<br/>
	 *<code>
	 * {
		RED_SOURCE, RED_2_GREEN, RED_2_BLUE, RED_2_ALPHA, RED_TARGET,
		GRN_2_RED, GRN_SOURCE, GRN_2_BLUE, GRN_2_ALPHA, GRN_TARGET,
		BLU_2_RED, BLU_2_GREEN, BLU_SOURCE, BLU_2_ALPHA, BLU_TARGET,
		ALP_2_RED, ALP_2_GREEN, ALP_2_BLUE, ALP_SOURCE, ALP_TARGET,
		0, 0, 0, 0, 1,
	}
	</code>
	 * 
	 * @param mat array of 25 elements representing the 5x5 matrix
	 * 
	 * @return void
	 */
	public void set(float[] mat){
		// Needs at least 25 elements in mat, or arraycopy throws; extra elements are ignored.
		System.arraycopy(mat, 0, this.m, 0, 25);
		updateShaderMat4();
		updateShaderVec4();
	}
	
	
	/**
	* Makes an identity 5x5 MatrixColor5x5 m=I<br/>
	*<code>
	* 
	* {
	*	1, 0, 0, 0, 0,
	*	0, 1, 0, 0, 0,
	*	0, 0, 1, 0, 0,
	*	0, 0, 0, 1, 0, 
	*	0, 0, 0, 0, 1,
	* }
	* </code>
	* 	
	*/	
	public void makeIdentity(){
		m[0] = 1;	m[1] = 0;	m[2] = 0;	m[3] = 0;	m[4] = 0;
		m[5] = 0;	m[6] = 1;	m[7] = 0;	m[8] = 0;	m[9] = 0;

		m[10] = 0; 	m[11] = 0; 	m[12] = 1;	m[13] = 0;	m[14] = 0;
		m[15] = 0; 	m[16] = 0; 	m[17] = 0;	m[18] = 1;	m[19] = 0;

		m[20] = 0; 	m[21] = 0; 	m[22] = 0;	m[23] = 0;	m[24] = 1;
		
		updateShaderMat4();
		updateShaderVec4();
	}
	
	/**
	* Makes an 5x5 zero matrix m=0<br/>
	*<code>
	* 
	* {
	*	0, 0, 0, 0, 0,
	*	0, 0, 0, 0, 0,
	*	0, 0, 0, 0, 0,
	*	0, 0, 0, 0, 0, 
	*	0, 0, 0, 0, 0,
	* }
	* </code>
	* 	
	*/
	public void makeZero(){
		for(int i=0; i<25; i++){
			m[i] = 0;
		}
		updateShaderMat4();
		updateShaderVec4();
	}
	
	/**
	* Copy this matrix in a buffer in row major order;<br/>
	*<code>
	* 
	* {
		m	R	G	B	A	  +
		=	=	=	=	=	  	
		r	RED_SOURCE, RED_2_GREEN, RED_2_BLUE, RED_2_ALPHA, RED_TRANS
		g	GRN_2_RED, GRN_SOURCE, GRN_2_BLUE, GRN_2_ALPHA, GRN_TRANS
		b	BLU_2_RED, BLU_2_GREEN, BLU_SOURCE, BLU_2_ALPHA, BLU_TRANS
		a	ALP_2_RED, ALP_2_GREEN, ALP_2_BLUE, ALP_SOURCE, ALP_TRANS
			0, 		   0, 			0, 			 0, 	    	   1
	* }
	* </code>
	* 	
	*/
	public void toFloatArray(float[] floatArray){
		// The caller's array must hold at least 25 floats; no shader data is touched here.
		System.arraycopy(m, 0, floatArray, 0, 25);
	}	
	
	//same as toFloatArray, with the R, G, B and alpha translations scaled to the [0-255] range
	public void toFloatArrayAndroid(float[] floatArray){
		System.arraycopy(m, 0, floatArray, 0, 25);
		// An R offset of 0.1 becomes 25.5.
		floatArray[4] *= 255;
		floatArray[9] *= 255;
		floatArray[14] *= 255;
		floatArray[19] *= 255;
	}
	
	/**
	 * Post-multiplies, so this becomes this * m2; applied to a color vector, m2's transform acts
	 * first and this one second.
	 */
	public void multiply(MatrixColor5x5 m2){
		int i, j, k;
		for(i=0; i<25; i++) mTmp[i] = 0;
		for(i=0; i<5; i++){
			for(j=0; j<5; ++j){
				for(k=0; k<5; ++k){
					// Each sum covers all five k, so the constant last row also moves
					// translations: a translation in m2 comes out scaled by this matrix's 4x4
					// block.
					mTmp[i*5+j] += this.m[i*5+k] * m2.m[k*5+j];
				}
			}
		}
	
		// set copies mTmp into m, so mTmp is only scratch and can be reused on the next call.
		this.set(mTmp);//update opengl equivalent data
	}
	
	/**
	 * Scales the last row too, so m[24] stops being 1 unless f is 1; the shader arrays never read
	 * that row.
	 */
	public void multiply(float f) {
		for(int i=0;i<25;i++){this.m[i] = this.m[i]*f;}
		updateShaderMat4();
		updateShaderVec4();
	}
	
	public void add(MatrixColor5x5 other) {
		// Adding two matrices that each keep m[24] at 1 leaves 2 there; only the shader arrays
		// ignore it.
		for(int i=0;i<25;i++){this.m[i] = this.m[i]+other.m[i];}
		updateShaderMat4();
		updateShaderVec4();
	}
	
	public void sub(MatrixColor5x5 other) {
		for(int i=0;i<25;i++){this.m[i] = this.m[i]-other.m[i];}
		updateShaderMat4();
		updateShaderVec4();
	}
	
	public int getMatrixType() {
		return matrixtype;
	}
	
	/**
	 * Drops column 5 and row 5; the translations go to updateShaderVec4 instead. OpenGL takes
	 * matrices column by column, so row R of m becomes column 0 here.
	 */
	public void updateShaderMat4(){
		//m[ 0], m[ 1], m[ 2], m[ 3], m[ 4], //R
		//m[ 5], m[ 6], m[ 7], m[ 8], m[ 9], //G
		//m[10], m[11], m[12], m[13], m[14], //B
		//m[15], m[16], m[17], m[18], m[19], //A
		//m[20], m[21], m[22], m[23], m[24], //Vertical
		
		//opengl mat4
		//m[ 0], m[ 5], m[10], m[15], //R
		//m[ 1], m[ 6], m[11], m[16], //G
		//m[ 2], m[ 7], m[12], m[17], //B
		//m[ 3], m[ 8], m[13], m[18], //A
		
		mat4OpenGL[0] = m[ 0];mat4OpenGL[1] = m[ 5];mat4OpenGL[2] = m[10];mat4OpenGL[3] = m[15];
		mat4OpenGL[4] = m[ 1];mat4OpenGL[5] = m[ 6];mat4OpenGL[6] = m[11];mat4OpenGL[7] = m[16];
		mat4OpenGL[8] = m[ 2];mat4OpenGL[9] = m[ 7];mat4OpenGL[10]= m[12];mat4OpenGL[11]= m[17];
		mat4OpenGL[12]= m[ 3];mat4OpenGL[13]= m[ 8];mat4OpenGL[14]= m[13];mat4OpenGL[15]= m[18];
	}
	
	public void updateShaderVec4(){
		//openGl vec4
		//m[ 4], m[ 9], m[14], m[19], //translation rgba
		
		vec4OpenGL[0] = m[ 4];
		vec4OpenGL[1] = m[ 9];
		vec4OpenGL[2] = m[14];
		vec4OpenGL[3] = m[19];
	}
	
	/**
	 * Returns the live internal array, not a copy; writes to it change this matrix's shader data
	 * until the next update.
	 */
	public float[] getShaderMat4(){
		return mat4OpenGL;
	}
	
	public float[] getShaderVec4(){
		return vec4OpenGL;
	}
	
	
}
