/*
 * Holds one uploaded Struts FormFile together with the type string submitted with it.
 */
package neo.phoenix.publication;

import neo.phoenix.base.FormBase;

import org.apache.struts.upload.FormFile;

public class ResourceFileForm extends FormBase {
  private FormFile mResourceFile;
  private String mType;

  public FormFile getResourceFile() {
    return mResourceFile;
  }

  public void setResourceFile(FormFile pResourceFile) {
    mResourceFile = pResourceFile;
  }

  public String getType() {
    return mType;
  }

  public void setType(String pType) {
    mType = pType;
  }
}
