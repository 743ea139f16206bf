/*
 * Plain mutable holder for the three settings of one attribute type; each field stays null until
 * its setter is called, and nothing checks that the three fit together.
 */
package de.gallemex.mobile.footballdroid.base.container;

import de.gallemex.mobile.footballdroid.base.constants.ComparingRule;
import de.gallemex.mobile.footballdroid.base.constants.DataType;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;

/**
 * How the values of one attribute type are stored and compared.
 */
public class AttributeConfiguration {

    /**
     * The attribute type these settings belong to; null until setType is called.
     */
    private Attribute.Type type;

    /**
     * How values of the type are compared; there is no default.
     */
    private ComparingRule comparingRule;

    private DataType datatype;

    public Attribute.Type getType() {
        return type;
    }

    public void setType(Attribute.Type type) {
        this.type = type;
    }

    public ComparingRule getComparingRule() {
        return comparingRule;
    }

    public void setComparingRule(ComparingRule comparingRule) {
        this.comparingRule = comparingRule;
    }

    public DataType getDatatype() {
        return datatype;
    }

    public void setDatatype(DataType datatype) {
        this.datatype = datatype;
    }
}
