precision mediump float;uniform float uDecalS;uniform float uDecalT;uniform float uOpacity;uniform float uScalePattern;void main(){gl_FragColor=vec4(1.0);}
