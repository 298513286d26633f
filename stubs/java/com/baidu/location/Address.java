// Stand-in for the Baidu location SDK's Address (not served by any registry): the address text of
// a location.
package com.baidu.location;

public class Address {
    /**
     * Only the full address text here, while the SDK's Address also has country, province, city,
     * district and street fields.
     */
    public final String address;

    Address(String address) {
        this.address = address;
    }
}
