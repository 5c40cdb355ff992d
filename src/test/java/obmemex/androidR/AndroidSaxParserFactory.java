package obmemex.androidR;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The host's SAX parser made to act like Android's: Android's reader (Expat) processes namespaces
 * by default, so handlers get element names in localName; the JDK's reader does not.
 * AppTestCase installs it as the javax.xml.parsers.SAXParserFactory.
 */
public class AndroidSaxParserFactory extends SAXParserFactory {
	private final SAXParserFactory base = SAXParserFactory.newDefaultInstance();

	public AndroidSaxParserFactory() {
		base.setNamespaceAware(true);
	}

	@Override
	public void setNamespaceAware(boolean awareness) {
		base.setNamespaceAware(awareness);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return base.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		base.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return base.getFeature(name);
	}
}
