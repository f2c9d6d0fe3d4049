precision mediump float;uniform vec4 uGlowLightColor;uniform float uGlowLightIntensity;void main(){gl_FragColor=vec4(1.0);}
