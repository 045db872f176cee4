/*
 * Holds one agent's profile as a serializable bean: identity and contact strings, agency details,
 * a listing count, integer strength scores, feature flags and training data. Each value is read
 * and written through a plain getter and setter pair that stores it as given, with no validation
 * or derivation. Nothing here links the fields; totalStrength, for instance, is set on its own and
 * is not summed from the other scores. The class also implements Comparable so collections of
 * agents can be sorted, with agency-bearing agents first and name as the tie-breaker.
 */
package sg.eldaza.lpi.domain;

import java.io.Serializable;

public class AgentPO implements Comparable<AgentPO>, Serializable {

    /**
     * The fields are protected, so subclasses can read and write them directly and bypass the
     * setters; id is a String, while the numeric userId and agencyId are boxed Integers that stay
     * null until set.
     */
    protected String id;
    protected Integer userId;
    protected String name;
    protected String mobile;
    protected String email;
    protected String agentCode;
    protected Integer agencyId;
    protected String agencyName;
    protected String agency;
    protected String ceaRegNo;
    protected String nric;
    protected String agencyLicenseNo;
    protected String agencyLogo;
    protected String photo;
    protected String subscription;
    /**
     * Primitive counts such as numOfListings start at 0, so an unset count cannot be told apart
     * from a real zero, unlike the Integer fields.
     */
    protected int numOfListings;
    protected String externalInd;
    /**
     * These strings are held separately from userId and agencyId; no method here converts between
     * them, so nothing keeps each pair in step.
     */
    protected String encryptedUserId;
    protected String encryptedAgencyId;
    /**
     * Each strength score is an independent int that defaults to 0, and no range is enforced, so
     * negative or very large values are stored as given.
     */
    protected int trainingStrength;
    protected int qualificationStrength;
    protected int circleMembershipStrength;
    protected int circleListingStrength;
    protected int exclusiveStrength;
    protected int informationStrength;
    protected int networkStrength;
    protected int listingStrength;
    protected int totalStrength;
    protected String agencyAddress;
    /**
     * Boolean flags default to false until their setter is called.
     */
    protected boolean hasPrivateCircle;
    protected boolean hasCircleListing;
    protected boolean hasExclusive;
    protected String licenseNumber;
    /**
     * Unlike its neighbours this field is private, so a subclass reaches it only through
     * getAppointment and setAppointment.
     */
    private String appointment;
    /**
     * Being an Integer, this is null when unset, and unboxing it into an int would then throw
     * NullPointerException.
     */
    protected Integer noOfTrainingAttended;
    protected String trainingString;
    protected String warningMessage;
    /**
     * This flag is read through getHasToken rather than an is-prefixed accessor like the other
     * flags.
     */
    protected boolean hasToken;

    public String getAgentCode() {
        return agentCode;
    }

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    public String getWarningMessage() {
        return warningMessage;
    }

    public void setWarningMessage(String warningMessage) {
        this.warningMessage = warningMessage;
    }

    public String getTrainingString() {
        return trainingString;
    }

    public void setTrainingString(String trainingString) {
        this.trainingString = trainingString;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public Integer getNoOfTrainingAttended() {
        return noOfTrainingAttended;
    }

    public void setNoOfTrainingAttended(Integer noOfTrainingAttended) {
        this.noOfTrainingAttended = noOfTrainingAttended;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAgency() {
        return agency;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    // Agents with an agency sort before those without; otherwise by name
    public int compareTo(AgentPO o) {
        // A non-null agency on this agent against a null one on o puts this agent first whatever
        // the names, e.g. an agent with agency "X" named "Zed" sorts before a null-agency agent
        // named "Amy".
        if (getAgency() != null && o.getAgency() == null)
            return -1;
        // The mirror case returns 1, so swapping the two agents flips the sign and the ordering
        // stays consistent in both directions.
        if (getAgency() == null && o.getAgency() != null)
            return 1;
        // Reached when both agencies are set or both are null; the agency strings are never
        // compared, so agents named "Bob" under "X" and "Ann" under "Y" order Ann first. Both
        // names must be non-null, because String.compareTo throws NullPointerException on a null
        // receiver or a null argument.
        return getName().compareTo(o.getName());
    }

    public void setHasToken(boolean b) {
        hasToken = b;
    }

    public boolean getHasToken() {
        return hasToken;
    }

    public String getCeaRegNo() {
        return ceaRegNo;
    }

    public void setCeaRegNo(String ceaRegNo) {
        this.ceaRegNo = ceaRegNo;
    }

    public String getNric() {
        return nric;
    }

    public void setNric(String nric) {
        this.nric = nric;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAgencyLogo() {
        return agencyLogo;
    }

    public void setAgencyLogo(String agencyLogo) {
        this.agencyLogo = agencyLogo;
    }

    public int getTotalResult() {
        return totalResult;
    }

    public void setTotalResult(int totalResult) {
        this.totalResult = totalResult;
    }

    /**
     * Declared after its accessors, which makes no difference to them; as an int it starts at 0.
     */
    protected int totalResult;

    public Integer getAgencyId() {
        return agencyId;
    }

    public void setAgencyId(Integer agencyId) {
        this.agencyId = agencyId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getAgencyLicenseNo() {
        return agencyLicenseNo;
    }

    public void setAgencyLicenseNo(String agencyLicenseNo) {
        this.agencyLicenseNo = agencyLicenseNo;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    public int getNumOfListings() {
        return numOfListings;
    }

    public void setNumOfListings(int numOfListings) {
        this.numOfListings = numOfListings;
    }

    public String getExternalInd() {
        return externalInd;
    }

    public void setExternalInd(String externalInd) {
        this.externalInd = externalInd;
    }

    public String getEncryptedUserId() {
        return encryptedUserId;
    }

    public void setEncryptedUserId(String encryptedUserId) {
        this.encryptedUserId = encryptedUserId;
    }

    public String getEncryptedAgencyId() {
        return encryptedAgencyId;
    }

    public void setEncryptedAgencyId(String encryptedAgencyId) {
        this.encryptedAgencyId = encryptedAgencyId;
    }

    public String getAgencyAddress() {
        return agencyAddress;
    }

    public void setAgencyAddress(String agencyAddress) {
        this.agencyAddress = agencyAddress;
    }

    public int getTrainingStrength() {
        return trainingStrength;
    }

    public void setTrainingStrength(int trainingStrength) {
        this.trainingStrength = trainingStrength;
    }

    public int getQualificationStrength() {
        return qualificationStrength;
    }

    public void setQualificationStrength(int qualificationStrength) {
        this.qualificationStrength = qualificationStrength;
    }

    public int getCircleMembershipStrength() {
        return circleMembershipStrength;
    }

    public void setCircleMembershipStrength(int circleMembershipStrength) {
        this.circleMembershipStrength = circleMembershipStrength;
    }

    public int getCircleListingStrength() {
        return circleListingStrength;
    }

    public void setCircleListingStrength(int circleListingStrength) {
        this.circleListingStrength = circleListingStrength;
    }

    public int getExclusiveStrength() {
        return exclusiveStrength;
    }

    public void setExclusiveStrength(int exclusiveStrength) {
        this.exclusiveStrength = exclusiveStrength;
    }

    public int getInformationStrength() {
        return informationStrength;
    }

    public void setInformationStrength(int informationStrength) {
        this.informationStrength = informationStrength;
    }

    public int getNetworkStrength() {
        return networkStrength;
    }

    public void setNetworkStrength(int networkStrength) {
        this.networkStrength = networkStrength;
    }

    public int getListingStrength() {
        return listingStrength;
    }

    public void setListingStrength(int listingStrength) {
        this.listingStrength = listingStrength;
    }

    /**
     * Returns only the stored value; changing a component score such as listingStrength leaves it
     * unchanged.
     */
    public int getTotalStrength() {
        return totalStrength;
    }

    public void setTotalStrength(int totalStrength) {
        this.totalStrength = totalStrength;
    }

    /**
     * Under the JavaBeans naming rule, isHasPrivateCircle and its setter map to a property named
     * hasPrivateCircle, and the other is-prefixed flags follow the same pattern.
     */
    public boolean isHasPrivateCircle() {
        return hasPrivateCircle;
    }

    public void setHasPrivateCircle(boolean hasPrivateCircle) {
        this.hasPrivateCircle = hasPrivateCircle;
    }

    public boolean isHasCircleListing() {
        return hasCircleListing;
    }

    public void setHasCircleListing(boolean hasCircleListing) {
        this.hasCircleListing = hasCircleListing;
    }

    public boolean isHasExclusive() {
        return hasExclusive;
    }

    public void setHasExclusive(boolean hasExclusive) {
        this.hasExclusive = hasExclusive;
    }

    /**
     * Returns null until setAppointment is called, since the field has no initial value.
     */
    public String getAppointment() {
        return appointment;
    }

    public void setAppointment(String appointment) {
        this.appointment = appointment;
    }

}
