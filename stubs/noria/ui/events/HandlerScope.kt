// Stand-in for the IDE host's UI toolkit: what a click handler runs in.
package noria.ui.events

import noria.model.ActionContext

class HandlerScope(val actionContext: ActionContext)
