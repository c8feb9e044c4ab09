// Stand-in for the radiostreams library: a radio stream at an http:// address.
package com.mosteknoloji.radiostreams.core.radio;

import java.net.ProtocolException;
import java.net.URI;

public class HTTPRadio extends Radio {

	public HTTPRadio(URI uri) throws ProtocolException {
		super(uri, "http", "https");
	}
}
