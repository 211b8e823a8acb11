// Stands in for the data binding compiler's generated output: the mapper DataBindingUtil loads,
// which hands every layout of the app to the app's own mapper.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.taltatro.videochat.livechat.DataBinderMapperImpl());
    }
}
