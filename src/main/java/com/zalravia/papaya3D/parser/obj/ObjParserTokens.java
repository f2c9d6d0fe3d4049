/*
 * Maps the leading keyword of an OBJ line to a token kind: the constructor fills a lookup table
 * with eight keywords, and getToken returns the matching token or UNKNOWN.
 */
package com.zalravia.papaya3D.parser.obj;

import java.util.HashMap;

public class ObjParserTokens {
	public enum RexObjTokens {
		UNKNOWN, VERTEX, FACE, TEXCOORD, NORMAL, OBJECT, GROUP, MATERIAL_LIB, USE_MATERIAL;
	}

	private HashMap<String, RexObjTokens> mTokens = new HashMap<String, RexObjTokens>();

	public ObjParserTokens() {
		mTokens.put("v", RexObjTokens.VERTEX);
		mTokens.put("f", RexObjTokens.FACE);
		mTokens.put("vt", RexObjTokens.TEXCOORD);
		mTokens.put("vn", RexObjTokens.NORMAL);
		mTokens.put("o", RexObjTokens.OBJECT);
		mTokens.put("g", RexObjTokens.GROUP);
		mTokens.put("mtllib", RexObjTokens.MATERIAL_LIB);
		mTokens.put("usemtl", RexObjTokens.USE_MATERIAL);
	}

	public RexObjTokens getToken(String key) {
		RexObjTokens token = mTokens.get(key);
		// The match is exact and case-sensitive, so "V", "vp" or a null key all give UNKNOWN.
		if (token == null) {
			token = RexObjTokens.UNKNOWN;
		}
		return token;
	}
}
