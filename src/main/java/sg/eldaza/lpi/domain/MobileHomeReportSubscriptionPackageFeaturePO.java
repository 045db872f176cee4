/*
 * Holds one feature of a subscription package: a description, a list of sub-feature strings and a
 * packageApplicability string list. It is set and read only through plain accessors, and the two
 * lists stay null until their setters are called.
 */
package sg.eldaza.lpi.domain;

import java.util.List;

public class MobileHomeReportSubscriptionPackageFeaturePO {

    private String description;
    private List<String> subfeatures;
    private List<String> packageApplicability;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getSubfeatures() {
        return subfeatures;
    }

    public void setSubfeatures(List<String> subfeatures) {
        this.subfeatures = subfeatures;
    }

    public List<String> getPackageApplicability() {
        return packageApplicability;
    }

    public void setPackageApplicability(List<String> packageApplicability) {
        this.packageApplicability = packageApplicability;
    }

}
