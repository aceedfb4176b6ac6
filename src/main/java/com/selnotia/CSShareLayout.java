package com.selnotia;

import selnotia.emoji.PortalInfo;

/**
 * Sharing of cs:// links. A screen or popup that has something to share (a post, the source of an
 * audio clip) implements CSShareLinsenter and hands it to the widget that shares.
 */
public class CSShareLayout {

	public interface CSShareLinsenter {
		/**
		 * The link to share, or null when there is nothing to share.
		 */
		public PortalInfo getPortalInfo();
	}
}
