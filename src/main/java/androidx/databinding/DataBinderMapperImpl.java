/*
 * The merged mapper that DataBindingUtil loads by this name. It adds this module's mapper; addMapper
 * then adds the mappers that one names in collectDependencies (base adapters, commons).
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.fenlebex.wpos.DataBinderMapperImpl());
  }
}
