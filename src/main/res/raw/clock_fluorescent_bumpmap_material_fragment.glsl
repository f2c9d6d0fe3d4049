precision mediump float;uniform vec4 uDigitColor;uniform int uUseDigitColor;void main(){gl_FragColor=vec4(1.0);}
