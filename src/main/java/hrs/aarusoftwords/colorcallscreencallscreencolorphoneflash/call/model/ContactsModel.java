/*
 * Mutable holder for a contact's name and number. equals and hashCode use the same two fields, so
 * equal models hash alike in sets and maps.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.model;

import java.util.Objects;

/**
 * A phone contact: display name and number. Two models are equal when both fields are equal.
 */
public class ContactsModel {

    private String name;
    private String number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof means a subclass instance never equals a ContactsModel.
        // Objects.equals lets a null field match a null field.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ContactsModel that = (ContactsModel) o;
        return Objects.equals(name, that.name) && Objects.equals(number, that.number);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, number);
    }
}
