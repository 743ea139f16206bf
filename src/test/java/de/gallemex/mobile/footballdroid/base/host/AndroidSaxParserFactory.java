package de.gallemex.mobile.footballdroid.base.host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Robolectric host setup: Android's SAX parser hands element local names to a content handler
 * although namespace processing was not asked for; the JVM's parser then hands empty ones. This
 * factory, registered under META-INF/services, gives the JVM's parser with namespaces on, as the
 * device does.
 */
public class AndroidSaxParserFactory extends SAXParserFactory {

    private final SAXParserFactory jvmFactory = SAXParserFactory.newDefaultInstance();

    public AndroidSaxParserFactory() {
        jvmFactory.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return jvmFactory.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        jvmFactory.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return jvmFactory.getFeature(name);
    }
}
