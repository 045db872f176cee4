package sg.eldaza.lpi.adapter;

import java.util.List;

import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.domain.NewProjectMemberPO;
import sg.eldaza.lpi.fragment.AgentManagementFragment;

/**
 * The agent queue, in queue order, each row labelled "queueNumber. name". In agent management a
 * row can take the agent out of the queue; the status view shows the queue read-only (no
 * fragment, no buttons).
 */
public class AgentManagementQueueAgentsAdapter extends AgentManagementAgentsBaseAdapter {

	private boolean readOnly;

	/**
	 * @param fragment the agent management screen that runs the row actions; null when readOnly
	 * @param readOnly true shows the rows without action buttons (status view)
	 */
	public AgentManagementQueueAgentsAdapter(ProjectInformationMainActivity activity, AgentManagementFragment fragment,
			List<NewProjectMemberPO> members, boolean readOnly) {
		super(activity, fragment, members);
		this.readOnly = readOnly;
	}

	@Override
	protected String getAgentLabel(NewProjectMemberPO member) {
		return member.getQueueNumber() + ". " + member.getName();
	}

	@Override
	protected boolean showRemoveFromQueue() {
		return !readOnly;
	}
}
