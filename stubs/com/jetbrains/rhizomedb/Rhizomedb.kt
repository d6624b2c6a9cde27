// Stand-in for the IDE host's entity database (rhizomedb): one in-memory store, only the members the plug-in calls.
package com.jetbrains.rhizomedb

import kotlin.reflect.KClass
import kotlin.reflect.cast
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1
import kotlinx.serialization.KSerializer

typealias EID = Int

interface Entity {
  val eid: EID
}

interface LegacyEntity : Entity

annotation class CascadeDeleteBy

enum class Indexing { INDEXED, UNIQUE }

enum class RefFlags { UNIQUE }

/** The one database of the host: entities by id, the values of their attributes, and what deleting one deletes. */
object Db {
  var nextEid: EID = 1
  val entities = LinkedHashMap<EID, Entity>()
  val values = HashMap<Pair<EID, Any>, Any?>()
  val cascades = HashMap<EID, MutableList<Entity>>()

  fun <E : Any> all(kClass: KClass<E>): List<E> = entities.values.filter(kClass::isInstance).map(kClass::cast)
}

/** A host entity that keeps its values in its own fields. */
abstract class HostEntity : Entity {
  override val eid: EID = Db.nextEid++
}

abstract class EntityType<E : Entity>(val kClass: KClass<E>, private val create: (EID) -> E) {
  open inner class Attribute<out T>(val name: String, internal val default: (() -> T)?) {
    internal val type: EntityType<E> get() = this@EntityType
  }

  inner class Required<T>(name: String, default: (() -> T)? = null) : Attribute<T>(name, default) {
    operator fun getValue(thisRef: Entity, property: KProperty<*>): T = thisRef.getRequired(this)
  }

  inner class Optional<T>(name: String) : Attribute<T>(name, null) {
    operator fun getValue(thisRef: Entity, property: KProperty<*>): T? = thisRef.getRequired(this)
  }

  fun <T> requiredValue(name: String, serializer: KSerializer<T>, indexing: Indexing): Required<T> = Required(name)
  fun <T> requiredTransient(name: String, default: (() -> T)? = null): Required<T> = Required(name, default)
  fun <T> optionalTransient(name: String): Optional<T> = Optional(name)
  fun <T : Entity> requiredRef(name: String, vararg flags: RefFlags): Required<T> = Required(name)

  internal fun make(): E = create(Db.nextEid++)

  fun ChangeScope.new(init: (EntityBuilder) -> Unit): E = new(this@EntityType, init)
}

class EntityBuilder(private val eid: EID) {
  operator fun <T> set(attribute: EntityType<*>.Attribute<T>, value: T) {
    Db.values[eid to attribute] = value
  }
}

open class ChangeScope {
  fun <E : Entity> new(type: EntityType<E>, init: EntityBuilder.() -> Unit): E = add(type.make()).also { EntityBuilder(it.eid).init() }

  fun <E : LegacyEntity> new(kClass: KClass<E>, init: E.() -> Unit): E =
    add(kClass.cast(requireNotNull(legacyFactories[kClass]) { "No schema for $kClass" }.create(Db.nextEid++, true))).apply(init)

  fun <E : Entity> add(entity: E): E = entity.also { Db.entities[it.eid] = it }

  fun delete(entity: Entity) {
    if (Db.entities.remove(entity.eid) != null) Db.cascades.remove(entity.eid)?.forEach(::delete)
  }
}

internal val legacyFactories = HashMap<KClass<*>, com.jetbrains.rhizomedb.impl.EntityFactory>()

@Suppress("UNCHECKED_CAST")
fun <T> Entity.getRequired(attribute: EntityType<*>.Attribute<T>): T =
  if ((eid to attribute) in Db.values) Db.values[eid to attribute] as T
  else attribute.default?.invoke() ?: null as T

fun <E : Entity, T> EntityType<E>.Attribute<T>.entities(value: T): List<E> =
  Db.values.filter { (k, v) -> k.second === this && v == value }.keys.mapNotNull { Db.entities[it.first] }.map(type.kClass::cast)

@JvmName("entityOf")
fun <E : Entity, T> EntityType<E>.Attribute<T>.entity(value: T): E? = entities(value).firstOrNull()

fun <E : Entity, T> entity(attribute: EntityType<E>.Attribute<T>, value: T): E? = attribute.entity(value)

inline fun <reified E : Entity, T> lookup(property: KProperty1<E, T>, value: T): List<E> =
  Db.entities.values.filterIsInstance<E>().filter { property.get(it) == value }
