package com.zaltatia.playerinterface;

public class Utils {

	/** How the picture is shown: flat, interleaved on the 3D panel, or as two VR eye views. */
	public enum PlayMode {
		FLAT, INTERLEAVE, VR
	}

	/** How the two views are packed in the source video. */
	public enum VideoMode {
		SIDE_BY_SIDE
	}

	/** Stored type of a local video file. */
	public enum VideoType {
		FLAT, SIDE_BY_SIDE, TOP_AND_BOTTOM
	}

	public enum DefinitionMode {
		Normal_Definition
	}
}
