// Stand-in for the platform's org view scheme set on an org property.
package kd.bos.entity.property;

public class OrgViewScheme {
    private final String number;

    public OrgViewScheme(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
