// Stand-in for the radiostreams library: a radio stream at an mms:// address, fetched over HTTP.
package com.mosteknoloji.radiostreams.core.radio;

import java.net.ProtocolException;
import java.net.URI;

public class MMSRadio extends Radio {

	public MMSRadio(URI uri) throws ProtocolException {
		super(uri, "mms", "mmsh");
	}
}
