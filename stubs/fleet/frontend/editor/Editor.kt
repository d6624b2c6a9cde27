// Stand-in for the IDE host's frontend: editors and the layout that shows them.
package fleet.frontend.editor

import fleet.common.document.DocumentEntity

class EditorEntity(val document: DocumentEntity, val visible: Boolean = true)

class EditorLayoutEntity(val editor: EditorEntity)
