package androidx.databinding;

/**
 * The app's data binding mapper: the browser module's mapper and its dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.lanrelia.verse.browser.ref.DataBinderMapperImpl());
    }
}
