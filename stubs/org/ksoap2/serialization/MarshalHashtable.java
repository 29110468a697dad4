// Stand-in for ksoap2's Hashtable marshal (com.google.code.ksoap2-android is not served).
package org.ksoap2.serialization;

public class MarshalHashtable {

    public MarshalHashtable() {
    }

    /** Registers this marshal on the envelope, once. */
    public void register(SoapSerializationEnvelope envelope) {
        if (!envelope.marshals.contains(this)) {
            envelope.marshals.add(this);
        }
    }
}
