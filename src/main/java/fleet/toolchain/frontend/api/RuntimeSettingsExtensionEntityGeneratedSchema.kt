/*
 * Holds the four attribute ids and, as entity factory, creates entity instances that read and
 * write through them.
 */
package fleet.toolchain.frontend.api

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class RuntimeSettingsExtensionEntityGeneratedSchema(val descriptorsAttr: Long, val groupAttr: Long, val ownerAttr: Long, val projectFileAddressAttr: Long) : EntityFactory {

  override fun create(eid: Int, initialized: Boolean): Entity {
    return RuntimeSettingsExtensionEntityGeneratedImpl(eid, initialized, this)
  }
}
