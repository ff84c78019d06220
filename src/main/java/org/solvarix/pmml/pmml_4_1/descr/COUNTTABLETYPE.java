/*
 * Names the JAXB schema type COUNT-TABLE-TYPE, with hyphens that a Java class name cannot hold,
 * and declares no root element or fields.
 */
package org.solvarix.pmml.pmml_4_1.descr;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "COUNT-TABLE-TYPE")
public class COUNTTABLETYPE {
}
