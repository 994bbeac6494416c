package com.calletec.wartecmod.port.content;

/** Content that names what it is used for: its kind, its path and its variant. */
public interface IntentProvider {
    enum IntentKind { TOOL }
}
