/*
 * Registers the app's own mapper once at construction, so merged lookups also search it.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil loads: the app's own mapper merged with those it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.pelvelin.imagesearch.DataBinderMapperImpl());
  }
}
