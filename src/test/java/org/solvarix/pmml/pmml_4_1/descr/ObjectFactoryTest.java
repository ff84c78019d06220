/*
 * Checks the package's ObjectFactory and its JAXB binding, partly by reflection and partly by
 * marshalling round trips. One JAXBContext is built once for the whole class, and the write and
 * read helpers share it to turn values into XML fragments and back. The first two tests call
 * factory methods directly: no-argument creators must return fresh objects of their exact declared
 * type, and one-argument element creators must wrap their argument under the expected qualified
 * name. The last two tests send elements and root classes through write and read and compare both
 * the XML text and the type that comes back.
 */
package org.solvarix.pmml.pmml_4_1.descr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;

import org.junit.BeforeClass;
import org.junit.Test;

public class ObjectFactoryTest {
    private static final String NS = "http://www.solvarix.org/PMML-4_1";
    private final ObjectFactory factory = new ObjectFactory();
    private static JAXBContext context;

    @BeforeClass
    public static void createContext() throws Exception {
        // The context path is the package name, so JAXB finds the ObjectFactory there; building it
        // once here is what lets write and read be static.
        context = JAXBContext.newInstance(ObjectFactory.class.getPackage().getName());
    }

    @Test
    public void everyPlainCreateMethodGivesANewInstanceOfItsType() throws Exception {
        int count = 0;
        for (Method m : ObjectFactory.class.getDeclaredMethods()) {
            // Only no-argument methods whose name starts with create are counted; the one-argument
            // element methods are skipped because they take a parameter.
            if (m.getParameterTypes().length == 0 && m.getName().startsWith("create")) {
                Object first = m.invoke(factory);
                Object second = m.invoke(factory);
                // assertSame on the classes demands the exact declared type, so a subclass
                // instance would fail.
                assertSame(m.getName(), m.getReturnType(), first.getClass());
                assertNotSame(m.getName(), first, second);
                count++;
            }
        }
        // Pins how many no-argument creators exist, so adding or removing one means updating this
        // number.
        assertEquals(223, count);
    }

    @Test
    public void elementMethodsWrapTheValueUnderTheirQName() throws Exception {
        // Each row is method name, expected local element name, parameter type, sample value; the
        // parameter type doubles as the lookup key for getMethod, which needs the exact declared
        // signature.
        Object[][] table = {
            {"createSpectralAnalysis", "SpectralAnalysis", Object.class, "x"},
            {"createINTEntries", "INT-Entries", List.class, Arrays.asList(1, 2)},
            {"createREALEntries", "REAL-Entries", List.class, Arrays.asList(1.5)},
            {"createCountTable", "CountTable", COUNTTABLETYPE.class, new COUNTTABLETYPE()},
            {"createARIMA", "ARIMA", Object.class, "x"},
            {"createIndices", "Indices", List.class, Arrays.asList(3)},
            {"createSeasonalTrendDecomposition", "SeasonalTrendDecomposition", Object.class, "x"},
            {"createNormalizedCountTable", "NormalizedCountTable", COUNTTABLETYPE.class, new COUNTTABLETYPE()},
        };
        for (Object[] row : table) {
            Method m = ObjectFactory.class.getMethod((String) row[0], (Class<?>) row[2]);
            JAXBElement<?> element = (JAXBElement<?>) m.invoke(factory, row[3]);
            assertEquals(new QName(NS, (String) row[1]), element.getName());
            assertEquals(row[2], element.getDeclaredType());
            assertTrue(element.isGlobalScope());
            assertSame(row[3], element.getValue());
            assertFalse(element.isNil());
            // The cast makes null a single argument rather than a null varargs array; a null value
            // must produce a nil element.
            assertTrue(((JAXBElement<?>) m.invoke(factory, (Object) null)).isNil());
        }

        // Two distinct element names may wrap the very same value object and declare the same
        // type; only the QName tells them apart.
        COUNTTABLETYPE shared = new COUNTTABLETYPE();
        JAXBElement<COUNTTABLETYPE> count = factory.createCountTable(shared);
        JAXBElement<COUNTTABLETYPE> normalized = factory.createNormalizedCountTable(shared);
        assertSame(count.getValue(), normalized.getValue());
        assertEquals(count.getDeclaredType(), normalized.getDeclaredType());
        assertFalse(count.getName().equals(normalized.getName()));
    }

    @Test
    public void contextFromThePackageWritesAndReadsTheElements() throws Exception {
        String ints = write(factory.createINTEntries(Arrays.asList(1, 2, 3)));
        // A list value marshals as one space-separated text node, e.g. [1, 2, 3] becomes "1 2 3".
        assertEquals("<INT-Entries xmlns=\"" + NS + "\">1 2 3</INT-Entries>", ints);
        assertEquals(Arrays.asList(1, 2, 3), ((JAXBElement<?>) read(ints)).getValue());

        JAXBElement<?> normalized = (JAXBElement<?>) read(write(factory.createNormalizedCountTable(new COUNTTABLETYPE())));
        assertEquals(new QName(NS, "NormalizedCountTable"), normalized.getName());
        assertSame(COUNTTABLETYPE.class, normalized.getValue().getClass());

        // A root element is accepted only in the package namespace; the same local name under
        // urn:other must raise UnmarshalException.
        assertSame(PMML.class, read("<PMML xmlns=\"" + NS + "\"/>").getClass());
        try {
            read("<PMML xmlns=\"urn:other\"/>");
            fail("a root element in another namespace was read");
        } catch (UnmarshalException expected) {
        }
    }

    @Test
    public void everyRootElementClassRoundTripsUnderItsName() throws Exception {
        for (Method m : ObjectFactory.class.getDeclaredMethods()) {
            Class<?> type = m.getReturnType();
            if (m.getParameterTypes().length == 0 && type.isAnnotationPresent(XmlRootElement.class)) {
                // Class names cannot hold a hyphen, so the lookahead restores it only before a
                // trailing SparseArray: INTSparseArray gives INT-SparseArray, REALSparseArray
                // gives REAL-SparseArray, and any other name is left unchanged.
                String name = type.getSimpleName().replaceFirst("^(INT|REAL)(?=SparseArray$)", "$1-");
                String xml = write(m.invoke(factory));
                // Each freshly created root object is expected to marshal as a self-closing
                // element that declares the namespace as default.
                assertEquals("<" + name + " xmlns=\"" + NS + "\"/>", xml);
                assertSame(type, read(xml).getClass());
            }
        }
    }

    private static String write(Object value) throws Exception {
        Marshaller marshaller = context.createMarshaller();
        // Fragment mode drops the XML declaration, which keeps the exact string comparisons in the
        // tests possible.
        marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
        StringWriter out = new StringWriter();
        marshaller.marshal(value, out);
        return out.toString();
    }

    private static Object read(String xml) throws Exception {
        // A new unmarshaller is created per call, so no unmarshaller state carries from one read
        // to the next.
        return context.createUnmarshaller().unmarshal(new StringReader(xml));
    }
}
