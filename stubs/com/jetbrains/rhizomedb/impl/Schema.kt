// Stand-in for the IDE host's entity database (rhizomedb): the runtime that generated legacy entities call.
package com.jetbrains.rhizomedb.impl

import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.legacyFactories
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

interface EntityFactory {
  fun create(eid: Int, initialized: Boolean): Entity
}

interface SchemaRegistrar {
  fun SchemaBuilder.registerSchema(): EntityFactory
}

class SchemaBuilder {
  internal val superclasses = mutableListOf<KClass<*>>()
}

class RTSchemaConstructor(vararg val flags: Boolean)

abstract class BaseEntity(override val eid: EID, val entityClass: KClass<*>, val initialized: Boolean) : Entity

private val attributes = HashMap<KProperty<*>, Long>()

fun RTsuperclass(builder: SchemaBuilder, kClass: KClass<*>) {
  builder.superclasses += kClass
}

fun RTfindAttribute(builder: SchemaBuilder, property: KProperty<*>): Long? = attributes[property]

fun RTaddPropertyToAttribute(builder: SchemaBuilder, attribute: Long, property: KProperty<*>) {
  attributes[property] = attribute
}

fun RTdeclareAttribute(builder: SchemaBuilder, property: KProperty<*>, ident: String, schema: RTSchemaConstructor) {
  attributes.getOrPut(property) { ident.hashCode().toLong() }
}

fun RTget(entity: Entity, attribute: Long): Any? = Db.values[entity.eid to attribute]

fun RTset(entity: Entity, attribute: Long, value: Any?) {
  Db.values[entity.eid to attribute] = value
}

/** Registers a generated schema: [ChangeScope.new] then makes its entities through the factory it returns. */
fun registerSchema(registrar: SchemaRegistrar) {
  val builder = SchemaBuilder()
  val factory = with(registrar) { builder.registerSchema() }
  builder.superclasses.forEach { legacyFactories[it] = factory }
}
