/*
 * A serializable bag of extra listing details in which every field, including dateUpd, floor and
 * valuation, is a String. The getters and setters store and return values unchanged, so no date,
 * number or format checks happen here. With no constructor declared, the default one leaves every
 * field null until it is set.
 */
package sg.eldaza.lpi.domain;

import java.io.Serializable;

public class ListingAdditionaInfoPO implements Serializable{
    private String id;
    /**
     * Kept as text, so ordering or comparing update dates depends on whatever format callers
     * store.
     */
    private String dateUpd;
    private String floorDescr;
    private String remarks;
    private String ownerRace;
    private String furnishing;
    private String unitType;
    /**
     * Also a String, so any arithmetic needs parsing by callers, and that parsing fails on
     * non-numeric text.
     */
    private String valuation;
    /**
     * blk, floor and unit are separate strings, and floorDescr is held apart from floor; nothing
     * here keeps them consistent with each other.
     */
    private String blk;
    private String floor;
    private String unit;
    private String orientation;
    private String model;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFloorDescr() {
        return floorDescr;
    }

    public void setFloorDescr(String floorDescr) {
        this.floorDescr = floorDescr;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getOwnerRace() {
        return ownerRace;
    }

    public void setOwnerRace(String ownerRace) {
        this.ownerRace = ownerRace;
    }

    public String getFurnishing() {
        return furnishing;
    }

    public void setFurnishing(String furnishing) {
        this.furnishing = furnishing;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public String getValuation() {
        return valuation;
    }

    public void setValuation(String valuation) {
        this.valuation = valuation;
    }

    public String getBlk() {
        return blk;
    }

    public void setBlk(String blk) {
        this.blk = blk;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDateUpd() {
        return dateUpd;
    }

    /**
     * Stored as given, with no date format checked.
     */
    public void setDateUpd(String dateUpd) {
        this.dateUpd = dateUpd;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getModel() {
        return model;
    }

    /**
     * Like every setter here, this accepts null and empty strings without complaint.
     */
    public void setModel(String model) {
        this.model = model;
    }
}
