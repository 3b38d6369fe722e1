package reflection

import kotlin.reflect.KClass

/**
 * JVM name getJavaClass keeps Java callers' method name stable.
 */
@get:JvmName("getJavaClass")
val <T : Any> KClass<T>.java: Class<T>
  @Suppress("UNCHECKED_CAST")
  get() = (this as kotlin.jvm.internal.c_2).a() as Class<T>;

/**
 * Primitive classes map to their wrapper, e.g. int becomes Integer; other classes return
 * unchanged.
 */
val <T : Any> KClass<T>.javaObjectType: Class<T>
  get() = (this as kotlin.jvm.internal.c_2).a().let {
    if (!it.isPrimitive) {
      it
    } else when (it.name) {
      "boolean" -> java.lang.Boolean::class.java
      "char" -> java.lang.Character::class.java
      "byte" -> java.lang.Byte::class.java
      "short" -> java.lang.Short::class.java
      "int" -> java.lang.Integer::class.java
      "float" -> java.lang.Float::class.java
      "long" -> java.lang.Long::class.java
      "double" -> java.lang.Double::class.java
      "void" -> java.lang.Void::class.java
      else -> it
    }
  } as Class<T>
