/*
 * Holds one appointment record: its dates, status and type codes with their display names,
 * remarks, a client, and a list of available states. Static code-to-label maps built in a fixed
 * insertion order give status filter lists; the static getters turn each map into parallel key and
 * value arrays whose indexes line up. copyToLessClient copies the appointment's own fields into
 * another instance without its client.
 */
package sg.eldaza.lpi.domain;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class NewProjectAppointmentPO implements Serializable {

    /**
     * Type codes. "B" and "F" are also used as status codes (STATUS_FOLLOW_UP_BOOKED and
     * STATUS_FOLLOW_UP_REQUIRED), so a bare code only has meaning once you know which field it
     * came from.
     */
    public static final String TYPE_APPOINTMENT = "A";
    public static final String TYPE_WALKIN = "W";
    public static final String TYPE_BAG = "B";
    public static final String TYPE_FOLLOWUP = "F";

    /**
     * These type labels are also keys in both status maps, so the filter arrays mix type entries
     * with status entries.
     */
    public static final String TYPE_INVITE = "Invite";
    private static final String TYPE_INVITE_DESC = "Invite";

    public static final String TYPE_WALKINS = "Walk-In";
    private static final String TYPE_WALKINS_DESC = "Walk-In";

    public static final String STATUS_PENDING = "";
    private static final String STATUS_PENDING_DESC = "Pending";

    /**
     * Fixed serialVersionUID, so Java serialization uses this value instead of computing one from
     * the class shape.
     */
    private static final long serialVersionUID = -7383201898544004966L;

    public static final String STATUS_OPEN = "O";
    private static final String STATUS_OPEN_DESC = "Now Serving";

    public static final String STATUS_FOLLOW_UP_REQUIRED = "F";
    private static final String STATUS_FOLLOW_UP_REQUIRED_DESC = "Follow-Up";

    public static final String STATUS_CANCELLED = "C";
    private static final String STATUS_CANCELLED_DESC = "Cancel";

    public static final String STATUS_NOT_INTERESTED = "N";
    private static final String STATUS_NOT_INTERESTED_DESC = "Not Interested";

    public static final String STATUS_SOLD = "S";
    private static final String STATUS_SOLD_DESC = "Sold";

    /**
     * Always the first entry of both maps, so index 0 of every key and value array is "-" and "All
     * Appts".
     */
    public static final String STATUS_ALL = "-";
    public static final String STATUS_ALL_DESC = "All Appts";

    public static final String STATUS_FOLLOW_UP_BOOKED = "B";
    private static final String STATUS_FOLLOW_UP_BOOKED_DESC = "Appt. Booked";

    /**
     * Not put in either map, so no key or value array ever contains "R".
     */
    public static final String STATUS_FOLLOW_UP_REMINDER = "R";

    /**
     * Insertion-ordered, so the static block fixes the order of the arrays. The maps are public
     * and mutable: a later put of a new key adds it at the end, and a put on an existing key
     * changes its label but keeps its position.
     */
    public static LinkedHashMap<String, String> STATUS_MAP = new LinkedHashMap<String, String>();

    public static LinkedHashMap<String, String> CLIENT_VIEW_STATUS_MAP = new LinkedHashMap<String, String>();

    static {
        // Puts ten entries in this order, which is the order getAppointmentStatusKeys and
        // getAppointmentStatusValues return.
        STATUS_MAP.put(STATUS_ALL, STATUS_ALL_DESC);
        STATUS_MAP.put(TYPE_INVITE, TYPE_INVITE_DESC);
        STATUS_MAP.put(TYPE_WALKINS, TYPE_WALKINS_DESC);
        STATUS_MAP.put(STATUS_PENDING, STATUS_PENDING_DESC);
        STATUS_MAP.put(STATUS_CANCELLED, STATUS_CANCELLED_DESC);
        STATUS_MAP.put(STATUS_OPEN, STATUS_OPEN_DESC);
        STATUS_MAP.put(STATUS_FOLLOW_UP_REQUIRED, STATUS_FOLLOW_UP_REQUIRED_DESC);
        STATUS_MAP.put(STATUS_SOLD, STATUS_SOLD_DESC);
        STATUS_MAP.put(STATUS_NOT_INTERESTED, STATUS_NOT_INTERESTED_DESC);
        STATUS_MAP.put(STATUS_FOLLOW_UP_BOOKED, STATUS_FOLLOW_UP_BOOKED_DESC);

        // Five of the same entries, in their own order: all, invite, walk-in, sold, not
        // interested.
        CLIENT_VIEW_STATUS_MAP.put(STATUS_ALL, STATUS_ALL_DESC);
        CLIENT_VIEW_STATUS_MAP.put(TYPE_INVITE, TYPE_INVITE_DESC);
        CLIENT_VIEW_STATUS_MAP.put(TYPE_WALKINS, TYPE_WALKINS_DESC);
        CLIENT_VIEW_STATUS_MAP.put(STATUS_SOLD, STATUS_SOLD_DESC);
        CLIENT_VIEW_STATUS_MAP.put(STATUS_NOT_INTERESTED, STATUS_NOT_INTERESTED_DESC);
    }

    private String id;
    private String dateCreate;
    private String dateStart;
    private String dateEnd;
    private String dateAppointment;
    private String dateReminder;
    private String status;
    private String statusName;
    private String type;
    private String typeName;
    private String remarks;
    private NewProjectClientPO client;
    private String lockInd;

    private List<NewProjectAppointmentStatusPO> availableStates;

    /**
     * Starts false for every new instance; copyToLessClient does not carry it over.
     */
    private boolean clientLayerShowed = false;

    /**
     * Overwrites the target's fields with this appointment's values, nulls included, but leaves
     * its client, lockInd and clientLayerShowed unchanged. The target must be non-null.
     */
    public void copyToLessClient(NewProjectAppointmentPO appt) {
        appt.setId(id);
        appt.setDateCreate(dateCreate);
        appt.setDateStart(dateStart);
        appt.setDateEnd(dateEnd);
        appt.setDateAppointment(dateAppointment);
        appt.setDateReminder(dateReminder);
        appt.setStatus(status);
        appt.setStatusName(statusName);
        appt.setType(type);
        appt.setTypeName(typeName);
        appt.setRemarks(remarks);
        // Passes the same list reference, so both appointments share one availableStates list
        // afterwards.
        appt.setAvailableStates(availableStates);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDateCreate() {
        return dateCreate;
    }

    public void setDateCreate(String dateCreate) {
        this.dateCreate = dateCreate;
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public NewProjectClientPO getClient() {
        return client;
    }

    public void setClient(NewProjectClientPO client) {
        this.client = client;
    }

    public void setAvailableStates(List<NewProjectAppointmentStatusPO> availableStates) {
        this.availableStates = availableStates;
    }

    public List<NewProjectAppointmentStatusPO> getAvailableStates() {
        return availableStates;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getDateAppointment() {
        return dateAppointment;
    }

    public void setDateAppointment(String dateAppointment) {
        this.dateAppointment = dateAppointment;
    }

    public String getDateReminder() {
        return dateReminder;
    }

    public void setDateReminder(String dateReminder) {
        this.dateReminder = dateReminder;
    }

    public boolean isClientLayerShowed() {
        return clientLayerShowed;
    }

    public void setClientLayerShowed(boolean clientLayerShowed) {
        this.clientLayerShowed = clientLayerShowed;
    }

    /**
     * Sizes the array from the values collection and then fills it in iteration order, which for a
     * LinkedHashMap is insertion order; an empty map gives an empty array.
     */
    private static String[] getValuesByMap(LinkedHashMap<String, String> map) {
        Collection<String> valuesCollection = map.values();
        String names[] = new String[valuesCollection.size()];
        int i = 0;
        for (String name : valuesCollection) {
            names[i++] = name;
        }
        return names;
    }

    public static String[] getAppointmentStatusValues() {
        return getValuesByMap(STATUS_MAP);
    }

    /**
     * Walks the key set in the same insertion order as getValuesByMap, so the key at index i
     * belongs to the value at index i.
     */
    private static String[] getKeyByMap(LinkedHashMap<String, String> map) {
        Set<String> keysSet = map.keySet();
        String keys[] = new String[keysSet.size()];
        int i = 0;
        for (String key : keysSet) {
            keys[i++] = key;
        }
        return keys;
    }

    /**
     * For example, index 5 of this array is "O" and index 5 of getAppointmentStatusValues is "Now
     * Serving".
     */
    public static String[] getAppointmentStatusKeys() {
        return getKeyByMap(STATUS_MAP);
    }

    /**
     * Gives five entries: "All Appts", "Invite", "Walk-In", "Sold", "Not Interested", matching
     * getClientManagementStatusKeys index by index.
     */
    public static String[] getClientManagementStatusValues() {
        return getValuesByMap(CLIENT_VIEW_STATUS_MAP);
    }

    public static String[] getClientManagementStatusKeys() {
        return getKeyByMap(CLIENT_VIEW_STATUS_MAP);
    }

    public String getLockInd() {
        return lockInd;
    }

    public void setLockInd(String lockInd) {
        this.lockInd = lockInd;
    }

}
