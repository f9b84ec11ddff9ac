/*
 * Turns exceptions thrown by controllers into an AbnormalGroup response body with a matching HTTP
 * status: 400 for wrong arguments, 403 for disallowed operations, 404 for missing things and 500
 * for the rest. Each handler first puts one Abnormality for the exception itself in a list.
 * handleSuppressed then adds one Abnormality for each suppressed throwable, so a single response
 * can report several problems. Spring picks the most specific matching handler, so the catch-all
 * 500 handler gets only exceptions that the other three do not match.
 */
package me.selrovex.support.web.spring.mvc;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import me.selrovex.program.lang.java.ArrKit;
import me.selrovex.u8d35u9633DearSun.exception.AbnormalGroup;
import me.selrovex.u8d35u9633DearSun.exception.Abnormality;
import me.selrovex.u8d35u9633DearSun.exception.Advice;
import me.selrovex.u8d35u9633DearSun.exception.NoSuchThingException;
import me.selrovex.u8d35u9633DearSun.exception.OpNotAllowedException;
import me.selrovex.u8d35u9633DearSun.exception.WrongArgException;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class ExceptionToHttpStatusCodeAdviser {

	@ExceptionHandler(WrongArgException.class)
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	public AbnormalGroup _400(final WrongArgException e) {
		// The Advice holds the argument's name, its actual value and the value that was expected,
		// all taken from the exception.
		final List<Abnormality> abnormalities =
				Lists.newArrayList(new Abnormality(e.getMessage(), new Advice(e.getArgName(), e.getActualVal(), e.getExpectVal())));
		handleSuppressed(e, abnormalities);
		return new AbnormalGroup(abnormalities);
	}

	@ExceptionHandler(OpNotAllowedException.class)
	@ResponseStatus(HttpStatus.FORBIDDEN)
	public AbnormalGroup _403(final OpNotAllowedException e) {
		// The role advice always says "unknown", since nothing about the caller's role is read
		// from the exception.
		final List<Abnormality> abnormalities = Lists.newArrayList(
				new Abnormality(e.getMessage(),
						new Advice("operation", e.opName, "right operation."),
						new Advice("target", e.target, "right target."),
						new Advice("role", "unknown", "more powerful role.")));
		handleSuppressed(e, abnormalities);
		return new AbnormalGroup(abnormalities);
	}

	@ExceptionHandler(NoSuchThingException.class)
	@ResponseStatus(HttpStatus.NOT_FOUND)
	public AbnormalGroup _404(final NoSuchThingException e) {
		final List<Abnormality> abnormalities = Lists.newArrayList(
				new Abnormality(e.getMessage(),
						new Advice("thingType", e.getThingType(), "right thing type."),
						new Advice("thingId", e.getThingId(), "right thing id.")));
		handleSuppressed(e, abnormalities);
		return new AbnormalGroup(abnormalities);
	}

	@ExceptionHandler
	@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
	public AbnormalGroup _500(final Exception e) throws Exception {
		// An exception whose class carries @ResponseStatus is thrown again rather than turned into
		// a 500. Spring then goes on to its other exception resolvers, which can apply the status
		// declared on that class.
		if (AnnotationUtils.findAnnotation(e.getClass(), ResponseStatus.class) != null) {
			throw e;
		}
		final List<Abnormality> abnormalities = Lists.newArrayList(new Abnormality(e.getMessage()));
		handleSuppressed(e, abnormalities);
		return new AbnormalGroup(abnormalities);
	}

	private void handleSuppressed(final Throwable e, final List<Abnormality> abnormalities) {
		final Throwable[] suppressed = e.getSuppressed();
		// When there are no suppressed throwables this returns at once, leaving the list with only
		// the main abnormality.
		if (!ArrKit.isEmpty(suppressed)) {
			// Suppressed throwables are appended in the order getSuppressed returns them, after
			// the main abnormality.
			Arrays.stream(suppressed).map(this::toAbnormality).filter(Objects::nonNull).forEach(abnormalities::add);
		}
	}

	private Abnormality toAbnormality(final Throwable throwable) {
		// A suppressed throwable becomes an abnormality of its message, as the 500 handler does
		// for an exception.
		return new Abnormality(throwable.getMessage());
	}
}
