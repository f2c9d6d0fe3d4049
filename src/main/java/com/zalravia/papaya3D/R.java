package com.zalravia.papaya3D;

public final class R {

    public static final class raw {
        public static final int gouraud_material_fragment = 2131034158;
        public static final int gouraud_material_vertex = 2131034159;
        public static final int masked_material_fragment = 2131034180;
        public static final int masked_material_vertex = 2131034181;
        public static final int phong_material_fragment = 2131034184;
        public static final int phong_material_vertex = 2131034185;
        public static final int simple_alpha_material_fragment = 2131034186;
        public static final int simple_material_fragment = 2131034195;
        public static final int simple_material_vertex = 2131034196;
        public static final int skybox_material_fragment = 2131034197;
        public static final int skybox_material_vertex = 2131034198;
    }
}
