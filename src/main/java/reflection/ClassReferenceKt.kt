/*
 * Resolves a KClass to the java.lang.Class it wraps by casting it to the runtime's
 * ClassBasedDeclarationContainer. The class is returned either as it is or with primitive types
 * swapped for their boxed wrappers.
 */
package reflection

import kotlin.reflect.KClass

private typealias JBoolean = java.lang.Boolean
private typealias JCharacter = java.lang.Character
private typealias JByte = java.lang.Byte
private typealias JShort = java.lang.Short
private typealias JInteger = java.lang.Integer
private typealias JFloat = java.lang.Float
private typealias JLong = java.lang.Long
private typealias JDouble = java.lang.Double
private typealias JVoid = java.lang.Void

/**
 * Java callers see this getter as getJavaClass; for Int::class it returns the primitive int class
 * unchanged.
 */
@get:JvmName("getJavaClass")
val <T : Any> KClass<T>.java: Class<T>
  @Suppress("UNCHECKED_CAST")
  get() = (this as kotlin.jvm.internal.ClassBasedDeclarationContainer).jClass as Class<T>;

/**
 * A primitive class is mapped by name, so Int::class gives java.lang.Integer rather than int; a
 * non-primitive class passes through as it is.
 */
val <T : Any> KClass<T>.javaObjectType: Class<T>
  get() = (this as kotlin.jvm.internal.ClassBasedDeclarationContainer).jClass.let {
    if (!it.isPrimitive) {
      it
    } else when (it.name) {
      "boolean" -> JBoolean::class.java
      "char" -> JCharacter::class.java
      "byte" -> JByte::class.java
      "short" -> JShort::class.java
      "int" -> JInteger::class.java
      "float" -> JFloat::class.java
      "long" -> JLong::class.java
      "double" -> JDouble::class.java
      "void" -> JVoid::class.java
      else -> it
    }
  } as Class<T>
