/*
 * Converts the mode enums of Weblet, RuntimeViewer and BaseIOViewer to and from integer codes.
 * Each getXxxInt is the inverse of its getXxxEnum for the listed codes, and any int without a case
 * falls back to DEMO.
 */
package org.nortera.bundle.client.rpc.impl;

import org.nortera.bundle.client.ui.BaseIOViewer;
import org.nortera.bundle.client.ui.RuntimeViewer;
import org.nortera.bundle.client.ui.Weblet;

public class MapWebletViewerEnums {

	private MapWebletViewerEnums() {
	}

	/**
	 * Codes 0 to 3 give DEMO, EDIT, READONLY and DESIGN; any other int, such as 7 or -1, returns
	 * DEMO, the same result as 0.
	 */
	public static Weblet.Mode getWebletEnum(int iInt) {
		switch (iInt) {
		case 0:
			return Weblet.Mode.DEMO;
		case 1:
			return Weblet.Mode.EDIT;
		case 2:
			return Weblet.Mode.READONLY;
		case 3:
			return Weblet.Mode.DESIGN;
		}
		return Weblet.Mode.DEMO;
	}

	/**
	 * Every Weblet.Mode constant has a case, so the final return 0 is not reached; a null mode
	 * throws NullPointerException at the switch.
	 */
	public static int getWebletInt(Weblet.Mode iEnum) {
		switch (iEnum) {
		case DEMO:
			return 0;
		case EDIT:
			return 1;
		case READONLY:
			return 2;
		case DESIGN:
			return 3;
		}
		return 0;
	}

	/**
	 * Both two-value modes use the same codes: 0 is DEMO, 1 is NORMAL, and anything else is DEMO.
	 */
	public static RuntimeViewer.Mode getRuntimeViewerEnum(int iInt) {
		switch (iInt) {
		case 0:
			return RuntimeViewer.Mode.DEMO;
		case 1:
			return RuntimeViewer.Mode.NORMAL;
		}
		return RuntimeViewer.Mode.DEMO;
	}

	public static int getRuntimeViewerInt(RuntimeViewer.Mode iEnum) {
		switch (iEnum) {
		case DEMO:
			return 0;
		case NORMAL:
			return 1;
		}
		return 0;
	}

	public static BaseIOViewer.Mode getViewerEnum(int iInt) {
		switch (iInt) {
		case 0:
			return BaseIOViewer.Mode.DEMO;
		case 1:
			return BaseIOViewer.Mode.NORMAL;
		}
		return BaseIOViewer.Mode.DEMO;
	}

	public static int getViewerInt(BaseIOViewer.Mode iEnum) {
		switch (iEnum) {
		case DEMO:
			return 0;
		case NORMAL:
			return 1;
		}
		return 0;
	}

}
