package praga.helpers;

import java.util.ArrayList;
import java.util.List;

import mx.com.telvinix.pragaintegration.beans.BeanTLV;

/**
 * BER-TLV reader for the hex strings the card reader returns (EMV tags).
 */
public class TlvParser {

    /**
     * Splits BER-TLV hex into its objects. Tags keep all their bytes (e.g. "5F20"), length is the
     * hex of the length bytes as read, value the hex of the value; constructed tags are parsed
     * into tlvList too.
     *
     * @throws IllegalArgumentException when the hex is cut short
     */
    public static List<BeanTLV> parseTlvHex(String hex) {
        List<BeanTLV> list = new ArrayList<>();
        String data = hex == null ? "" : hex.trim().toUpperCase();
        int i = 0;
        while (i + 4 <= data.length()) {
            int start = i;
            int first = Integer.parseInt(data.substring(i, i + 2), 16);
            i += 2;
            // a tag whose low five bits are all set continues while bit 8 of the next byte is set
            if ((first & 0x1F) == 0x1F) {
                int next;
                do {
                    next = Integer.parseInt(data.substring(i, i + 2), 16);
                    i += 2;
                } while ((next & 0x80) != 0);
            }
            BeanTLV tlv = new BeanTLV();
            tlv.tag = data.substring(start, i);

            int lengthStart = i;
            int length = Integer.parseInt(data.substring(i, i + 2), 16);
            i += 2;
            // long form: 0x81 / 0x82 ... give the number of length bytes that follow
            if (length > 0x80) {
                int count = length & 0x7F;
                length = Integer.parseInt(data.substring(i, i + count * 2), 16);
                i += count * 2;
            }
            tlv.length = data.substring(lengthStart, i);
            if (i + length * 2 > data.length())
                throw new IllegalArgumentException("TLV " + tlv.tag + " cortado");
            tlv.value = data.substring(i, i + length * 2);
            i += length * 2;

            tlv.isNested = (first & 0x20) != 0;
            if (tlv.isNested)
                tlv.tlvList = parseTlvHex(tlv.value);
            list.add(tlv);
        }
        return list;
    }

    /**
     * @return the first object with this tag (ignoring case), nested ones included, or null
     */
    public static BeanTLV findTlvByTag(List<BeanTLV> list, String tag) {
        if (list == null)
            return null;
        for (BeanTLV tlv : list) {
            if (tlv.tag.equalsIgnoreCase(tag))
                return tlv;
            if (tlv.isNested) {
                BeanTLV inner = findTlvByTag(tlv.tlvList, tag);
                if (inner != null)
                    return inner;
            }
        }
        return null;
    }
}
