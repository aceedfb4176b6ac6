/*
 * Validates profile fields: name, address and description by a width in which chars counted by
 * getCountOfChineseChar weigh two, so "中文" has width 4 against the name limit of 32; phone, short
 * and QQ numbers and e-mails by regex matches on the whole string. Null fails every check.
 */
package selnotia.util;

public class UserCardFormat extends MyFormat
{
    public static final boolean checkName(String name)
    {
        return name != null && name.length() + MyFormat.getCountOfChineseChar(name) <= 32;
    }

    public static final boolean checkHomeAddress(String address)
    {
        return address != null && address.length() + MyFormat.getCountOfChineseChar(address) <= 128;
    }

    public static final boolean checkPhone(String phone)
    {
        // matches needs the whole string to be 5 to 24 digits, so a leading + or any space fails.
        return phone != null ? phone.matches("\\d{5,24}") : false;
    }

    public static final boolean checkShortNum(String num)
    {
        return num != null ? num.matches("\\d{3,12}") : false;
    }

    public static final boolean checkQQ(String qq)
    {
        return qq != null ? qq.matches("\\d{5,12}") : false;
    }

    public static final boolean checkEmail(String email)
    {
        // Needs at least one dot in the domain, so a@b fails while a.b+c@x-y.cn passes.
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    public static final boolean checkDesc(String desc)
    {
        return desc != null && desc.length() + MyFormat.getCountOfChineseChar(desc) <= 256;
    }
}
