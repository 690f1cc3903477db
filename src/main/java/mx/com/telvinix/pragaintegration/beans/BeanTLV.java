/*
 * Holds one tag, length and value record, with tlvList for nested records.
 */
package mx.com.telvinix.pragaintegration.beans;

import java.util.List;

/**
 * Javabean to store TLV information.
 *
 */
public class BeanTLV implements Comparable<BeanTLV> {

    public String tag;
    public String length;
    public String value;
    public boolean isNested;
    public List<BeanTLV> tlvList;

    /**
     * Orders by tag ignoring case; a null tag on either side throws.
     */
    @Override
    public int compareTo(BeanTLV beanTLV) {
        return this.tag.compareToIgnoreCase(beanTLV.tag);
    }
}
