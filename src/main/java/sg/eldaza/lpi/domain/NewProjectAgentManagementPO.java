package sg.eldaza.lpi.domain;

import java.io.Serializable;

/**
 * An entry of the project's agentManagement list. No member of it is read by the app.
 */
public class NewProjectAgentManagementPO implements Serializable {

	private static final long serialVersionUID = 2897019354774810385L;
}
