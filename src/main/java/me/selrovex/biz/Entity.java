package me.selrovex.biz;

/**
 * Marks a domain object that is known by an id, such as one bound from a request path by
 * {@code SpringMvcHelper.addIdToDomainConverter}. It declares no members, since nothing calls any.
 *
 * @param <I> the type of the id
 * @param <E> the domain type itself
 */
public interface Entity<I, E> {
}
