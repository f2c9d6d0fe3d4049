precision mediump float;uniform float uFrameFire;uniform float uColorThreshold;uniform float uNumberOfFrames;uniform float uSkewFactorX;void main(){gl_FragColor=vec4(1.0);}
