/*
 * Carries one project's profile for display and management: descriptive text fields, location and
 * contact fields, and lists of price types, room types, photos, elevation plan blocks and unit
 * types, features, brochures, pricelists, agents, amenities and carparks, mostly exposed through
 * plain accessors. Two parts hold logic. getAccess and hasMenuControl search the access list,
 * filled through setAccess, for an entry whose key matches one of the ACCESS_* keys, and read its
 * value as an access level. getLatestPhotoPriceUpdDate reads the first pricelist entry's update
 * text and reformats it, or returns a fixed fallback timestamp.
 */
package sg.eldaza.lpi.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sg.eldaza.lpi.common.DateUtil;
import sg.eldaza.lpi.common.StringUtil;

/**
 * Implements Serializable, so every value reachable from an instance, including each element of
 * the list fields, must itself be serializable when the object is written out.
 */
public class MarketingCircleNewProjectProfilePO implements Serializable {
    public static final String USER_ROLE_GL = "G";

    /**
     * Keys that may appear in the access list; getAccess matches them exactly against each entry's
     * key, so case and spelling must agree with what setAccess stored.
     */
    public static String ACCESS_PROJECT_DETAILS = "projectDetails";
    public static String ACCESS_ELEVATION_PLAN = "elevationPlan";
    public static String ACCESS_CLIENT_MGT = "clientMan";
    public static String ACCESS_AGENT_MGT = "agtMan";
    public static String ACCESS_DUTY_ROSTER = "dutyRoster";
    public static String ACCESS_STATUS_VIEW = "statusView";
    public static String ACCESS_MGT_VIEW = "manView";
    public static String ACCESS_SUMMARY = "summaryView";
    public static String ACCESS_PROJECT_TEAM = "projectTeam";

    /**
     * Level values that hasMenuControl compares with an entry's value: "2" and "1" both grant the
     * menu, while "0" or any other text does not. These fields are not final, so the comparison
     * uses whatever they hold at call time.
     */
    public static String ACCESS_FULL_ACCESS = "2";
    public static String ACCESS_HALF_ACCESS = "1";
    public static String ACCESS_NO_ACCESS = "0";
    private String thumbnailCoverPhotoUrl;
    private String projectName;
    private String address;
    /**
     * Most collection fields start as empty lists, so their getters return a non-null list on a
     * fresh object until a setter stores null.
     */
    private List<NewProjectPriceTypePO> priceTypes = new ArrayList<NewProjectPriceTypePO>();
    private List<NewProjectBedroomsPO> roomTypes = new ArrayList<NewProjectBedroomsPO>();
    private String agency;
    private String circleId;
    private String streetName;
    private String district;
    private String cdResearchSubtype;
    private String oneMapUrl;
    private String tenure;
    private String tenureName;
    private String tenurePeriod;
    private String topDate;
    private String completionDate;
    private String totalUnits;
    private String plotRatio;
    private String typeOfArea;
    private String mukim;
    private String landlot;
    private String landAreaSqm;
    private String country;
    private String baseCurrency;
    private String propertyTypeName;
    private String coverPhotoUrl;
    private String description;
    private String tagline;
    private List<AmenitiesGroupPO> primaryAmenitiesGroup = new ArrayList<AmenitiesGroupPO>();
    private List<String> facilities = new ArrayList<String>();
    private List<NewProjectPhotoPO> photos = new ArrayList<NewProjectPhotoPO>();
    private List<NewProjectElevationPlanBlockPO> epBlocks = new ArrayList<NewProjectElevationPlanBlockPO>();
    private List<NewProjectElevationPlanUnitTypePO> epUnitTypes = new ArrayList<NewProjectElevationPlanUnitTypePO>();
    private List<NewProjectFeaturePO> features = new ArrayList<NewProjectFeaturePO>();
    private List<NewProjectBrochurePO> brochures = new ArrayList<NewProjectBrochurePO>();
    private List<NewProjectPhotoPO> pricelists = new ArrayList<NewProjectPhotoPO>();
    /**
     * Single entry rather than a list; it stays null until setSiteMap is called.
     */
    private NewProjectPhotoPO siteMap;
    private List<NewProjectAgentManagementPO> agentManagement = new ArrayList<NewProjectAgentManagementPO>();
    private String dateUpd;
    private String encryptedId;
    private String postInd;
    private String latitude;
    private String longitude;
    /**
     * Pairs of access key and level searched by getAccess; it starts empty, so a fresh profile
     * makes hasMenuControl return false for every key.
     */
    private List<KeyValue> access = new ArrayList<KeyValue>();
    private String userRole;
    /**
     * Unlike the other list fields, specialInds and jointAgencies start as null, so getSpecialInds
     * and getJointAgencies return null until a setter is called.
     */
    private List<NewProjectSpecialIndPO> specialInds;
    private String showroomMgmt;
    private List<NameValuePO> jointAgencies;
    private String canSendEmail;
    private String contactName2;
    private String contact2;
    private String carparkLots;
    private String countryDesc;
    private String launchDate;
    private String contact;
    private List<String> propertyTypeClassification = new ArrayList<String>();

    private String contactName;
    private String contactName3;
    private String contact3;

    /**
     * Boxed Boolean, so it can hold null before it is set; code that unboxes getIsLocal into a
     * boolean must check for null first.
     */
    private Boolean isLocal;
    private String releaseType;
    
    private List<CarparksPO> carparks = new ArrayList<CarparksPO> ();
    private String usageCount;
        
    public String getDateUpd() {
        return dateUpd;
    }

    public void setDateUpd(String dateUpd) {
        this.dateUpd = dateUpd;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAgency() {
        return agency;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }
    
    public String getOneMapUrl() {
        return oneMapUrl;
    }

    public void setOneMapUrl(String oneMapUrl) {
        this.oneMapUrl = oneMapUrl;
    }

    public String getTenure() {
        return tenure;
    }

    public void setTenure(String tenure) {
        this.tenure = tenure;
    }

    public String getTopDate() {
        return topDate;
    }

    public void setTopDate(String topDate) {
        this.topDate = topDate;
    }

    public String getCompletionDate() {
        return completionDate;
    }

    public void setCompletionDate(String completionDate) {
        this.completionDate = completionDate;
    }

    public String getTotalUnits() {
        return totalUnits;
    }

    public void setTotalUnits(String totalUnits) {
        this.totalUnits = totalUnits;
    }

    public String getPlotRatio() {
        return plotRatio;
    }

    public void setPlotRatio(String plotRatio) {
        this.plotRatio = plotRatio;
    }

    public String getMukim() {
        return mukim;
    }

    public void setMukim(String mukim) {
        this.mukim = mukim;
    }

    public String getLandlot() {
        return landlot;
    }

    public void setLandlot(String landlot) {
        this.landlot = landlot;
    }

    public String getLandAreaSqm() {
        return landAreaSqm;
    }

    public void setLandAreaSqm(String landAreaSqm) {
        this.landAreaSqm = landAreaSqm;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    /**
     * Field declared between accessors, like publicLink, summary and editMode below; its position
     * in the class has no effect on behaviour.
     */
    private String developer;
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getEncryptedId() {
        return encryptedId;
    }

    public void setEncryptedId(String encryptedId) {
        this.encryptedId = encryptedId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoverPhotoUrl() {
        return coverPhotoUrl;
    }

    public void setCoverPhotoUrl(String coverPhotoUrl) {
        this.coverPhotoUrl = coverPhotoUrl;
    }

    public String getTypeOfArea() {
        return typeOfArea;
    }

    public void setTypeOfArea(String typeOfArea) {
        this.typeOfArea = typeOfArea;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getPublicLink() {
        return publicLink;
    }

    public void setPublicLink(String publicLink) {
        this.publicLink = publicLink;
    }

    private String publicLink;

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getCdResearchSubtype() {
        return cdResearchSubtype;
    }

    public void setCdResearchSubtype(String cdResearchSubtype) {
        this.cdResearchSubtype = cdResearchSubtype;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getThumbnailCoverPhotoUrl() {
        return thumbnailCoverPhotoUrl;
    }

    public void setThumbnailCoverPhotoUrl(String thumbnailCoverPhotoUrl) {
        this.thumbnailCoverPhotoUrl = thumbnailCoverPhotoUrl;
    }

    public String getPostInd() {
        return postInd;
    }

    public void setPostInd(String postInd) {
        this.postInd = postInd;
    }



    private String summary;

    public String getEditMode() {
        return editMode;
    }

    public void setEditMode(String editMode) {
        this.editMode = editMode;
    }

    private String editMode;

    public String getTagline() {
        return tagline;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    /**
     * List getters return the stored list itself, not a copy, so a caller that adds or removes
     * entries changes this profile directly.
     */
    public List<NewProjectBedroomsPO> getRoomTypes() {
        return roomTypes;
    }

    /**
     * Keeps the caller's list reference as given; later changes to that list by the caller show up
     * here, and passing null replaces the default empty list.
     */
    public void setRoomTypes(List<NewProjectBedroomsPO> roomTypes) {
        this.roomTypes = roomTypes;
    }

    public String getPropertyTypeName() {
        return propertyTypeName;
    }

    public void setPropertyTypeName(String propertyTypeName) {
        this.propertyTypeName = propertyTypeName;
    }

    public String getTenureName() {
        return tenureName;
    }

    public void setTenureName(String tenureName) {
        this.tenureName = tenureName;
    }

    public List<NewProjectPhotoPO> getPhotos() {
        return photos;
    }

    public void setPhotos(List<NewProjectPhotoPO> photos) {
        this.photos = photos;
    }

    public List<NewProjectFeaturePO> getFeatures() {
        return features;
    }

    public void setFeatures(List<NewProjectFeaturePO> features) {
        this.features = features;
    }

    public List<NewProjectBrochurePO> getBrochures() {
        return brochures;
    }

    public void setBrochures(List<NewProjectBrochurePO> brochures) {
        this.brochures = brochures;
    }

    public List<NewProjectElevationPlanBlockPO> getEpBlocks() {
        return epBlocks;
    }

    public void setEpBlocks(List<NewProjectElevationPlanBlockPO> epBlocks) {
        this.epBlocks = epBlocks;
    }

    public List<NewProjectElevationPlanUnitTypePO> getEpUnitTypes() {
        return epUnitTypes;
    }

    public void setEpUnitTypes(List<NewProjectElevationPlanUnitTypePO> epUnitTypes) {
        this.epUnitTypes = epUnitTypes;
    }

    /**
     * The element at index 0 is the only one getLatestPhotoPriceUpdDate reads, so the order in
     * which entries are stored decides which update time it reports.
     */
    public List<NewProjectPhotoPO> getPricelists() {
        return pricelists;
    }

    /**
     * Storing null here is tolerated by getLatestPhotoPriceUpdDate, which checks for null before
     * reading the list.
     */
    public void setPricelists(List<NewProjectPhotoPO> pricelists) {
        this.pricelists = pricelists;
    }

    public NewProjectPhotoPO getSiteMap() {
        return siteMap;
    }

    public void setSiteMap(NewProjectPhotoPO siteMap) {
        this.siteMap = siteMap;
    }

    public List<NewProjectAgentManagementPO> getAgentManagement() {
        return agentManagement;
    }

    public void setAgentManagement(List<NewProjectAgentManagementPO> agentManagement) {
        this.agentManagement = agentManagement;
    }

    /**
     * Scans the access list in order and returns the first entry whose key equals accessCtrl, or
     * null when none matches, including when accessCtrl is null. With duplicate keys only the
     * first entry is ever seen. The list must not be null, since the loop reads it without a
     * check.
     */
    public KeyValue getAccess(String accessCtrl) {
        for (KeyValue accessObj : access) {
            // Calls equals on each stored key, so every entry in the list needs a non-null key.
            if (accessObj.getKey().equals(accessCtrl)) {
                return accessObj;
            }
        }
        return null;
    }

    /**
     * Returns true only when the entry found by getAccess holds level "2" or "1". For example, an
     * entry with key "elevationPlan" and value "1" gives true for ACCESS_ELEVATION_PLAN; a value
     * of "0", or no entry for that key, gives false.
     */
    public boolean hasMenuControl(String accessCtrl) {
        KeyValue accessObj = getAccess(accessCtrl);
        // A missing key is treated as no access instead of passing null on to the level check.
        if (accessObj == null) {
            return false;
        }
        // Calls equals on the constants rather than on the stored value, so an entry with a null
        // level yields false rather than an exception.
        return (ACCESS_FULL_ACCESS.equals(accessObj.getValue()) || ACCESS_HALF_ACCESS.equals(accessObj.getValue()));
    }

    public List<KeyValue> getAccess() {
        return access;
    }

    /**
     * Replaces the whole list that getAccess and hasMenuControl search; passing null would make
     * those lookups fail, since neither checks for it.
     */
    public void setAccess(List<KeyValue> access) {
        this.access = access;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public List<NewProjectSpecialIndPO> getSpecialInds() {
        return specialInds;
    }

    public void setSpecialInds(List<NewProjectSpecialIndPO> specialInds) {
        this.specialInds = specialInds;
    }

    public List<NameValuePO> getJointAgencies() {
        return jointAgencies;
    }

    public void setJointAgencies(List<NameValuePO> jointAgencies) {
        this.jointAgencies = jointAgencies;
    }

    /**
     * Returns the update time of the first pricelist entry as a "yyyy-MM-dd HH:mm:ss" string. Only
     * index 0 is read, so the result is the latest update only if the list is kept newest first.
     * The stored value is parsed from the "dd MMM yy HH:mm" form and formatted in the final pattern.
     */
    public String getLatestPhotoPriceUpdDate() {
        List<NewProjectPhotoPO> priceList = getPricelists();
        // Checks for both null and empty before calling get(0), so a missing or empty list goes
        // straight to the fallback.
        if (priceList != null && !priceList.isEmpty()) {
            NewProjectPhotoPO photoPO = priceList.get(0);
            String priceListDateUpd = photoPO.getDateUpd();
            // Null or empty update text skips parsing entirely and also ends at the fallback.
            if (!StringUtil.isNullOrEmpty(priceListDateUpd)) {
                java.util.Date priceListDateUpdConv = DateUtil.convert(priceListDateUpd, "dd MMM yy HH:mm");
                // A null result from the parse also leads to the fallback rather than being
                // formatted.
                if (priceListDateUpdConv != null) {
                    return DateUtil.convert(priceListDateUpdConv, "yyyy-MM-dd HH:mm:ss");
                }
            }
        }
        // Fixed fallback written in the same output pattern, so callers always receive a string in
        // that shape.
        return "1900-01-01 00:00:00";
    }

    public String getShowroomMgmt() {
        return showroomMgmt;
    }

    public void setShowroomMgmt(String showroomMgmt) {
        this.showroomMgmt = showroomMgmt;
    }

    public String getBaseCurrency() {
        return baseCurrency;
    }

    public void setBaseCurrency(String baseCurrency) {
        this.baseCurrency = baseCurrency;
    }

    public String getCanSendEmail() {
        return canSendEmail;
    }

    public void setCanSendEmail(String canSendEmail) {
        this.canSendEmail = canSendEmail;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getContactName2() {
        return contactName2;
    }

    public void setContactName2(String contactName2) {
        this.contactName2 = contactName2;
    }

    public String getContact2() {
        return contact2;
    }

    public void setContact2(String contact2) {
        this.contact2 = contact2;
    }

    public String getCarparkLots() {
        return carparkLots;
    }

    public void setCarparkLots(String carparkLots) {
        this.carparkLots = carparkLots;
    }

    public String getTenurePeriod() {
        return tenurePeriod;
    }

    public void setTenurePeriod(String tenurePeriod) {
        this.tenurePeriod = tenurePeriod;
    }

    public String getLaunchDate() {
        return launchDate;
    }

    public void setLaunchDate(String launchDate) {
        this.launchDate = launchDate;
    }

    public String getCountryDesc() {
        return countryDesc;
    }

    public void setCountryDesc(String countryDesc) {
        this.countryDesc = countryDesc;
    }

    public List<NewProjectPriceTypePO> getPriceTypes() {
        return priceTypes;
    }

    public void setPriceTypes(List<NewProjectPriceTypePO> priceTypes) {
        this.priceTypes = priceTypes;
    }

    public String getContactName3() {
        return contactName3;
    }

    public void setContactName3(String contactName3) {
        this.contactName3 = contactName3;
    }

    public String getContact3() {
        return contact3;
    }

    public void setContact3(String contact3) {
        this.contact3 = contact3;
    }

    public Boolean getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(Boolean isLocal) {
        this.isLocal = isLocal;
    }

    /**
     * Plain string list that starts empty; as with the other lists, the getter hands out the live
     * list.
     */
    public List<String> getPropertyTypeClassification() {
        return propertyTypeClassification;
    }

    public void setPropertyTypeClassification(List<String> propertyTypeClassification) {
        this.propertyTypeClassification = propertyTypeClassification;
    }

    public String getReleaseType() {
        return releaseType;
    }

    public void setReleaseType(String releaseType) {
        this.releaseType = releaseType;
    }

    public List<AmenitiesGroupPO> getPrimaryAmenitiesGroup() {
        return primaryAmenitiesGroup;
    }

    public void setPrimaryAmenitiesGroup(List<AmenitiesGroupPO> primaryAmenitiesGroup) {
        this.primaryAmenitiesGroup = primaryAmenitiesGroup;
    }

    public List<String> getFacilities() {
        return facilities;
    }

    public void setFacilities(List<String> facilities) {
        this.facilities = facilities;
    }

    /**
     * Starts empty and, like the other lists, is returned without copying.
     */
    public List<CarparksPO> getCarparks() {
        return carparks;
    }

    public void setCarparks(List<CarparksPO> carparks) {
        this.carparks = carparks;
    }

    public String getUsageCount() {
        return usageCount;
    }

    public void setUsageCount(String usageCount) {
        this.usageCount = usageCount;
    }
}
