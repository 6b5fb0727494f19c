/*
 * Plain holder for an upload: login object, XML payload, file name, extension and MIME type.
 */
package com.portal.ability.internet;

import com.portal.ability.dto.LoginAutenticar;

public class DataUploadFactory {
    public LoginAutenticar usuario;
    public String dataXml;
    public String nameFile;
    public String fileExtension;
    public String mimeType;
}
