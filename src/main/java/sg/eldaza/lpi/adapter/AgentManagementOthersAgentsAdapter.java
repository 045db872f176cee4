package sg.eldaza.lpi.adapter;

import java.util.List;

import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.domain.NewProjectMemberPO;
import sg.eldaza.lpi.fragment.AgentManagementFragment;

/**
 * The agents outside the queue (ready to queue, now serving). A row can put the agent (back)
 * into the queue or open the client the agent is serving.
 */
public class AgentManagementOthersAgentsAdapter extends AgentManagementAgentsBaseAdapter {

	public AgentManagementOthersAgentsAdapter(ProjectInformationMainActivity activity, AgentManagementFragment fragment,
			List<NewProjectMemberPO> members) {
		super(activity, fragment, members);
	}

	@Override
	protected boolean showAddToQueue() {
		return true;
	}

	@Override
	protected boolean showViewClient() {
		return true;
	}
}
