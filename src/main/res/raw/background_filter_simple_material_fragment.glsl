precision mediump float;uniform int uUseTexture;uniform vec4 uFillColor;uniform mat4 uMatrixColor;uniform vec4 uVectorColor;void main(){gl_FragColor=vec4(1.0);}
