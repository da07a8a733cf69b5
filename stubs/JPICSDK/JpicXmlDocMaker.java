// Stand-in for the host program's SDK: the driver only declares a field of this type.
package JPICSDK;

public class JpicXmlDocMaker {
}
