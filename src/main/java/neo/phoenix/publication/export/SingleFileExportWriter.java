package neo.phoenix.publication.export;

import com.drasatia.common.util.xom.XOMUtilities;
import com.drasatia.domain.Link;
import com.drasatia.storage.Storage;
import com.drasatia.syndication.xml.AbstractExportWriter;
import com.drasatia.syndication.xml.ExportConfiguration;
import com.drasatia.syndication.xml.ExportException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import neo.xredsys.api.Article;
import neo.xredsys.api.IOObject;
import neo.xredsys.content.type.Field;

import nu.xom.Element;
import nu.xom.Serializer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Writes all exported objects into one XML file per file name. The XML declaration and the
 * <drasatia> start tag are written once when the file is opened, and </drasatia> is written in
 * closeCurrentStream. The serializer skips the root tags, so each object's content lands inside
 * that single root element.
 */
public class SingleFileExportWriter extends AbstractExportWriter {

  private static final String XML_BEGINING_TEMPLATE =
    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
      + "<drasatia xmlns=\"http://xmlns.drasatia.com/2009/import\" version=\"%s\">";

  private static final String XML_END = "</drasatia>";

  private String mFileName;

  private OutputStream mFileOutputStream;
  
  private final List<String> mExportedFileNames = new ArrayList<String>();

  protected OutputStream getOutputStream(IOObject pObject, URI pBaseURI) throws IOException,
    ExportException {
    // setFileName must be called before any object is written.
    if (mFileName == null) throw new IllegalStateException("FileName has to be non-null at "
      + "this point");
    // The file is opened on the first object only, so the header is written exactly once. Only
    // names that actually received output are listed in mExportedFileNames. Setting a name that
    // was used before opens the file again, which truncates it and lists the name twice.
    if (mFileOutputStream == null) {
      mFileOutputStream = getFileOutputStream(pBaseURI, mFileName);
      mFileOutputStream.write(
        String.format(XML_BEGINING_TEMPLATE, "2.0")
          .getBytes());
      mExportedFileNames.add(mFileName);
    }

    return mFileOutputStream;
  }

  public void setFileName(String pFileName) {
    try {
      // Ends the previous file, with its end tag, before switching names. Close errors are only
      // logged at debug level, so the switch always happens.
      closeCurrentStream();
    } catch (IOException ex) {
      if (mLogger.isDebugEnabled()) mLogger.debug("Error while closing outputstream", ex);
    }
    mFileName = pFileName;
    // The next getOutputStream call opens a new file for the new name.
    mFileOutputStream = null;
  }

  public void closeCurrentStream() throws IOException {
    // Previous stream is still open
    if (!StringUtils.isBlank(mFileName) && mFileOutputStream != null) {
      mFileOutputStream.write(XML_END.getBytes());
    }
    // reallyClose is needed because close() on this stream type does nothing.
    if (mFileOutputStream instanceof UnclosableFileOutputStream) {
      ((UnclosableFileOutputStream) mFileOutputStream).reallyClose();
    } else {
      IOUtils.closeQuietly(mFileOutputStream);
    }
  }

  protected OutputStream getFileOutputStream(URI pBaseURI, String pFileName) throws IOException {
    File outputFile = new File(new File(pBaseURI), pFileName);
    return new UnclosableFileOutputStream(outputFile);
  }

  /**
   * close() is a no-op so that code receiving this stream for one object cannot end the shared
   * file. Only reallyClose ends it.
   */
  private final class UnclosableFileOutputStream extends FileOutputStream {

    private UnclosableFileOutputStream(File pFile) throws FileNotFoundException {
      super(pFile);
    }

    public void close() throws IOException {// DONT close
    }

    public void reallyClose() throws IOException {
      super.close();
    }
  }

  protected Element build(IOObject pObject, ExportConfiguration pConfiguration) {
    // First create common export element
    Element node = super.build(pObject, pConfiguration);
    File targetDirectory = new File(pConfiguration.getExportURI());
    if (pObject instanceof Article) {
      List<Field> binaryFields = findBinaryFields(((Article) pObject));

      // IO failures are only logged and the node is still returned. Fields after the failing one
      // keep their original node text.
      try {
        exportArticleBinaryFields(node, (Article) pObject, binaryFields, targetDirectory);
      } catch (IOException ex) {
        mLogger.error("Can not export article binary data", ex);
      }
    }

    return node;
  }

  /**
   * Exports all binary fields of the article and updates related xml nodes with binary file names.
   * 
   * @param pElement xml presentation of the article
   * @param pArticle an article
   * @param pBinaryFields article binary fields
   * @param pTargetDirectory directory where binaries will be exported
   * @throws java.io.IOException on error while exporting
   */
  private void exportArticleBinaryFields(
    Element pElement, Article pArticle, List<Field> pBinaryFields, File pTargetDirectory)
      throws IOException {
    for (Field binaryField : pBinaryFields) {
      Element element = findBinaryFieldNode(pElement, binaryField.getName());

      String fileName = getBinaryFileNameForArticle(pArticle, binaryField);
      if (fileName != null) {
        // update the text of the node
        updateNodeText(element, fileName);
        exportArticleBinaryFieldData(pArticle, binaryField, fileName, pTargetDirectory);
      }
    }
  }

  /**
   * Copy article field data to the file.
   * 
   * @param pArticle an article
   * @param pBinaryField binary field of the article to be copied
   * @param pFileName target file name
   * @param pTargetDirectory directory where file will be exported.
   * @throws java.io.IOException in case of IO errors.
   */
  private void exportArticleBinaryFieldData(
    Article pArticle, Field pBinaryField, String pFileName, File pTargetDirectory)
      throws IOException {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug("Copy file for article with id=" + pArticle.getId() + " to "
        + pTargetDirectory + ".");
    }

    Link value = (Link) pArticle.getFieldValue(pBinaryField.getName());

    if (value != null) {
      // If no resource is found, nothing is written and no error is raised.
      Storage.Resource resource = getStorage().get(value.getHref(), null);

      OutputStream outputStream = null;
      try {
        if (resource != null) {
          // FileUtils.openOutputStream creates missing parent directories and overwrites an
          // existing file.
          outputStream = FileUtils.openOutputStream(new File(pTargetDirectory, pFileName));
          IOUtils.copy(resource.getData(), outputStream);
        }
      } finally {
        if (resource != null) {
          IOUtils.closeQuietly(resource.getData());
        }
        IOUtils.closeQuietly(outputStream);
      }
    }
  }

  /**
   * Find xml element related to binary field in XML tree.
   * 
   * @param pRootElement element whose "field" children are searched
   * @param fieldName name of the field, compared ignoring case
   * @return the matching element, or null if none matches
   */
  private Element findBinaryFieldNode(Element pRootElement, String fieldName) {
    for (Element element : XOMUtilities.iterable(pRootElement.getChildElements("field",
      pRootElement.getNamespaceURI()))) {
      if (fieldName.equalsIgnoreCase(element.getAttributeValue("name"))) { return element; }
    }
    return null;
  }

  private void updateNodeText(Element pElement, String pText) {
    // Replaces the first child, expected to be the old text, with pText. This throws if the
    // element has no children.
    pElement.removeChild(0);
    pElement.appendChild(pText);
  }

  /**
   * @param pArticle an article.
   * @param pBinaryField one of article fields.
   * @return file name to which binary field will be exported, or null if the field has no value
   */
  private String getBinaryFileNameForArticle(Article pArticle, Field pBinaryField) {
    Link fieldValue = (Link) pArticle.getFieldValue(pBinaryField.getName());
    if (fieldValue == null) return null;
    String title = fieldValue.getTitle();
    // Example: title "photo.jpg", field "image", article id 42 gives "photo_image_42.jpg". A title
    // without an extension gives "photo_image_42.".
    return String.format("%s_%s_%s.%s", FilenameUtils.getBaseName(title), pBinaryField.getName(),
      pArticle.getId(), FilenameUtils.getExtension(title));
  }

  /**
   * Returns null if the serializer cannot be created. The failure is only logged at debug level.
   */
  protected Serializer getSerializer(OutputStream pOutputStream, String pEncoding) {
    try {
      Serializer serializer = new Serializer(pOutputStream, pEncoding) {
        // don't write the root start tag here
        // it is written from the template in getOutputStream
        protected void writeStartTag(Element pElement) throws IOException {
          // The root is compared by equality with the document's root, so only that single element
          // is skipped.
          if (!pElement.equals(pElement.getDocument().getRootElement())) {
            super.writeStartTag(pElement);
          }
        }

        // don't write </drasatia> in writeEndTag
        // this will happen by hand in closeCurrentStream
        protected void writeEndTag(Element pElement) throws IOException {
          if (!pElement.equals(pElement.getDocument().getRootElement())) {
            super.writeEndTag(pElement);
          }
        }

        // its in the template 
        protected void writeXMLDeclaration() throws IOException { }
      };
      return serializer;

    } catch (Exception e) {
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("Unable to create serializatrion instance : " + e.getMessage());
      }
      return null;
    }
  }
  
  public List<String> getExportedFileNames() {
    return mExportedFileNames;
  }

}
