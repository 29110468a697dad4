// Stand-in for ksoap2's SOAP envelope (com.google.code.ksoap2-android is not served): holds the marshals registered on it.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapSerializationEnvelope {

    final List<Object> marshals = new ArrayList<>();
}
