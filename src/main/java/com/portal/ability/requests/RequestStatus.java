package com.portal.ability.requests;

import com.rendanix.util.IntUtil;
import com.portal.ability.dto.Status;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the request status that the web services return inside their XML replies.
 */
public class RequestStatus {

    /**
     * @param doc Documento para ser analisado
     * @return Status
     */
    public static Status get(Document doc) {
        // Returns null when the document has no Status element. Only the first Status element is
        // read.
        Status status = null;
        NodeList nodes = doc.getElementsByTagName("Status");

        // valida se encontra item no nó
        if (nodes != null && nodes.getLength() > 0) {

            Element eStatus = (Element) nodes.item(0);

            // inializa o objeto de status
            status = new Status();

            // A missing isErro attribute reads as false.
            status.isErro = Boolean.parseBoolean(eStatus.getAttribute("isErro"));
            status.msgErro = eStatus.getAttribute("msgErro");
            status.statusCode = IntUtil.parse(eStatus.getAttribute("statusCode"));

        }

        return status;
    }
}
