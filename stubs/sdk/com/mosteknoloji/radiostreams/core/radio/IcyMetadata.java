// Stand-in for the radiostreams library: stream metadata (none is read here).
package com.mosteknoloji.radiostreams.core.radio;

public class IcyMetadata {
}
