// Stand-in for the maker's secure store interface (not served on any registry): the called member only.
package hyperion.hap;

public interface IStoreManager {

    void saveString(String key, String value);
}
