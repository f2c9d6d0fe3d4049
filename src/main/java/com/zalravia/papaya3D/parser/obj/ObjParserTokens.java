package com.zalravia.papaya3D.parser.obj;

import java.util.HashMap;

public class ObjParserTokens {
	public enum RexObjTokens {
		UNKNOWN, VERTEX, FACE, TEXCOORD, NORMAL, OBJECT, GROUP, MATERIAL_LIB, USE_MATERIAL;
	}

	private HashMap<String, RexObjTokens> mattoken = new HashMap<String, RexObjTokens>();

	public ObjParserTokens() {
		mattoken.put("v", RexObjTokens.VERTEX);
		mattoken.put("f", RexObjTokens.FACE);
		mattoken.put("vt", RexObjTokens.TEXCOORD);
		mattoken.put("vn", RexObjTokens.NORMAL);
		mattoken.put("o", RexObjTokens.OBJECT);
		mattoken.put("g", RexObjTokens.GROUP);
		mattoken.put("mtllib", RexObjTokens.MATERIAL_LIB);
		mattoken.put("usemtl", RexObjTokens.USE_MATERIAL);
	}

	public RexObjTokens getToken(String key) {
		// Keys are matched exactly and case-sensitively, so "V" or "VT" is not recognised.
		RexObjTokens mt = mattoken.get(key);
		if (mt == null) {
			// Unrecognised keywords map to UNKNOWN instead of null, so callers never need a null
			// check.
			mt = RexObjTokens.UNKNOWN;
		}
		return mt;
	}
}
